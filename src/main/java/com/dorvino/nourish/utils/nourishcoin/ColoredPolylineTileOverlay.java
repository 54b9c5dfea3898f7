/*
 * Supplies map tiles that draw a route as a polyline whose color grades with a per-point value,
 * from orange at 0 through purple to green at maxValue. The constructor projects each LatLng in
 * positions, plus the spherical midpoint of each consecutive pair, once onto a 256-unit Mercator
 * plane. Each getTile call scales those points by 2^zoom times density, shifts them by the tile
 * index, draws the whole trail on a fresh bitmap and returns PNG bytes. values holds one numeric
 * string per position and is parsed on every tile.
 */
package com.dorvino.nourish.utils.nourishcoin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.geometry.Point;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class ColoredPolylineTileOverlay implements TileProvider {

    /**
     * World size at zoom 0 for the projection; in pixels, a tile is this size times density.
     */
    private static final double BASE_TILE_SIZE = 256d;
    /**
     * Each instance keeps the maxValue it was constructed with. It must be above 0, because 0
     * makes getValueProportion compute 0/0 = NaN.
     */
    private int maxValue = 0;
    protected float density;
    /**
     * Parsed with Double.valueOf at draw time, so each entry must be a numeric string; index i
     * belongs to the position at index i.
     */
    protected String[] values;
    private int tileDimension;
    private boolean isFullscreen;
    /**
     * The positions to render.
     */
    private Vector positions;
    /**
     * projectedPts has one entry per position and projectedPtMids one per consecutive pair;
     * calculatePointsAndValues fills both once.
     */
    private Point[] projectedPts;
    private Point[] projectedPtMids;
    private SphericalMercatorProjection projection = new SphericalMercatorProjection(BASE_TILE_SIZE);
    protected Context context;
    /**
     * The gradient colors used to render the route.
     */
    private int[] colors;

    public ColoredPolylineTileOverlay(Context context, Vector positions, int maxValue, String[] values) {
        this.maxValue = maxValue;
        this.context = context;
        this.positions = positions;
        this.values = values;
        this.colors = getColors(context);

        density = context.getResources().getDisplayMetrics().density;
        // Tile size in pixels, for example 512 at density 2.
        tileDimension = (int) (BASE_TILE_SIZE * density);

        calculatePointsAndValues();

    }

    /**
     * Order matters: the gradient and interpolateColor spread these evenly, so proportion 0 is
     * orange, 0.5 is purple and 1 is green.
     */
    private static int[] getColors(Context context) {
        return new int[]{
                ContextCompat.getColor(context, R.color.orange),
                ContextCompat.getColor(context, android.R.color.holo_purple),
                ContextCompat.getColor(context, R.color.green)
        };
    }

    /**
     * Convert a value to the position (a percentage) of the value in the range. If the value is
     * outside the range, return 0 or 1.
     *
     * @param value Value to convert.
     * @return position where the value lies on the range.
     */
    private float getValueProportion(double value) {
        // With maxValue 200, a value of 50 gives 0.25, and 250 is clamped to 200, giving 1.
        value = Math.max(Math.min(value, maxValue), 0);
        return (float) (value / maxValue);
    }

    /**
     * Computes the same blend as interpolateColor.
     */
    private static int interpolateColor2(final int[] colors, float at) {
        float scaledPosition = at * (colors.length - 1);

        int redValue = 0;
        int greenValue = 0;
        int blueValue = 0;
        for (int i = 0; i < colors.length; i++) {
            float distance = Math.abs(scaledPosition - i);
            // Each color gets a triangular weight that is 1 at its own index and 0 one step away,
            // so at most two neighbouring colors mix.
            float intensity = Math.max(1 - distance, 0);

            redValue += (int) (Color.red(colors[i]) * intensity);
            greenValue += (int) (Color.green(colors[i]) * intensity);
            blueValue += (int) (Color.blue(colors[i]) * intensity);
        }

        return Color.rgb(redValue, greenValue, blueValue);
    }

    public static int interpolateColor(final int[] colors, float at) {
        // Example with three colors at 0.75: scaledPosition is 1.5, so index 0 gets weight 0 and
        // indexes 1 and 2 get 0.5 each, giving the halfway blend of purple and green. Each channel
        // is truncated to an int.
        float scaledPosition = at * (colors.length - 1);

        int redValue = 0;
        int greenValue = 0;
        int blueValue = 0;
        for (int i = 0; i < colors.length; i++) {
            float distance = Math.abs(scaledPosition - i);
            float intensity = Math.max(1 - distance, 0);

            redValue += (int) (Color.red(colors[i]) * intensity);
            greenValue += (int) (Color.green(colors[i]) * intensity);
            blueValue += (int) (Color.blue(colors[i]) * intensity);
        }

        return Color.rgb(redValue, greenValue, blueValue);
    }

    /**
     * Project the positions and the midpoints between consecutive positions
     * into global coordinates.
     * <p>
     * This is to prevent having to re-calculate these values every time
     * a tile is requested.
     */
    private void calculatePointsAndValues() {
        // Math.max guards an empty list, where size minus one would be negative.
        projectedPtMids = new Point[Math.max(positions.size() - 1, 0)];
        projectedPts = new Point[positions.size()];

        for (int i = 0; i < positions.size(); i++) {

            LatLng point = (LatLng) positions.get(i);

            projectedPts[i] = projection.toPoint(point);
            if (i > 0) {
                // The midpoint is taken on the sphere before projecting, so it can differ slightly
                // from the midpoint of the two projected points.
                LatLng mid = SphericalUtil.interpolate((LatLng) positions.get(i - 1), point, 0.5);
                projectedPtMids[i - 1] = projection.toPoint(mid);
            }
        }

    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Create an empty bitmap for the tile.
        final Bitmap bmp = Bitmap.createBitmap(tileDimension, tileDimension, Bitmap.Config.ARGB_8888);
        // Prepare a Canvas and its matrix.
        final Canvas sourceCanvas = new Canvas(bmp);
        // One matrix is shared by every gradient segment of this tile; drawLine resets it for each
        // segment and installs it as the shader's local matrix.
        final Matrix rotateMatrix = new Matrix();
        // Line paint.
        final Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setStrokeWidth(isFullscreen ? context.getResources().getDimensionPixelSize(R.dimen.map_line_height_overlay_fullscreen) : context.getResources().getDimensionPixelSize(R.dimen.map_line_height_overlay_preview));

        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The gradient runs from x 0 to x 1 in shader space, with the three colors evenly placed
        // and clamped outside that range; drawLine maps this unit range onto each segment.
        final Shader linearGradiant = new LinearGradient(0, 0, 1, 0, colors, null, Shader.TileMode.CLAMP);
        linePaint.setShader(linearGradiant);
        linePaint.getShader().setLocalMatrix(rotateMatrix);

        // Dot paint.
        final Paint dotPaint = new Paint();
        // dotPaint draws both dots and single-colored lines, and its stroke width also sets the
        // dot diameter.
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(isFullscreen ? context.getResources().getDimensionPixelSize(R.dimen.map_line_height_overlay_fullscreen) : context.getResources().getDimensionPixelSize(R.dimen.map_line_height_overlay_preview));
        dotPaint.setStrokeCap(Paint.Cap.BUTT);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // zoomScale turns 256-unit world coordinates into device pixels; for example, zoom 3 at
        // density 2 gives 16.
        renderTrail(sourceCanvas, rotateMatrix, linePaint,dotPaint, (float) (Math.pow(2, zoom) * density), x, y);

        // Return an byte[] image of the Canvas.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return new Tile(tileDimension, tileDimension, stream.toByteArray());
    }

    /**
     * Draw the trail on the tile to be rendered.
     */
    private void renderTrail(final Canvas sourceCanvas, final Matrix rotateMatrix,
                             final Paint linePaint, final Paint dotPaint, float zoomScale, int tx, int ty) {
        MutPoint ptA = new MutPoint();
        MutPoint ptB = new MutPoint();
        MutPoint ptC = new MutPoint();
        MutPoint ptMidA = new MutPoint();
        MutPoint ptMidB = new MutPoint();

        // A single position draws a dot colored for value 0, which is the first color; values are
        // not read.
        if (positions.size() == 1) {
            // Only one position; draw a dot.
            ptA.set(projectedPts[0], zoomScale, tx, ty, tileDimension);
            float valueProportion = getValueProportion(0);

            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setColor(interpolateColor(colors, valueProportion));
            sourceCanvas.drawCircle((float) ptA.x, (float) ptA.y, dotPaint.getStrokeWidth() / 2, dotPaint);
            dotPaint.setStyle(Paint.Style.STROKE);

        } else if (positions.size() == 2) {
            // Only two positions; draw a single line.
            ptA.set(projectedPts[0], zoomScale, tx, ty, tileDimension);
            ptB.set(projectedPts[1], zoomScale, tx, ty, tileDimension);

            // Two positions draw one line in a single color, taken from the first value only.
            float startValue = getValueProportion(Double.valueOf(values[0]));

            drawLine(sourceCanvas, dotPaint, ptA, ptB, startValue);

        } else {
            // Draw the path starting with the 3rd point.
            double startValue = 0;
            // With no positions this loop does not run and the tile stays empty. Each pass handles
            // the middle point B of A, B, C: one segment runs from the A-B midpoint to B and one
            // from B to the B-C midpoint. The first pass starts at A instead, and the last pass
            // ends at C, so the route reaches both ends.
            for (int i = 2; i < positions.size(); i++) {

                ptA.set(projectedPts[i - 2], zoomScale, tx, ty, tileDimension);
                ptB.set(projectedPts[i - 1], zoomScale, tx, ty, tileDimension);
                ptC.set(projectedPts[i], zoomScale, tx, ty, tileDimension);
                ptMidA.set(projectedPtMids[i - 2], zoomScale, tx, ty, tileDimension);
                ptMidB.set(projectedPtMids[i - 1], zoomScale, tx, ty, tileDimension);

                // startValue carries the previous segment's end value and is reseeded from values
                // only when it is 0.
                if (startValue == 0) {
                    startValue = Double.valueOf(values[i - 2]);
                }
                double midValue = Double.valueOf(values[i - 1]);
                double endValue = midValue;
                // endValue moves a quarter of the difference past midValue. Start 100 and mid 140
                // give end 150; with maxValue 200 the proportions are 0.5, 0.625 (for 125) and
                // 0.75.
                if (midValue > startValue) {
                    double diff = midValue - startValue;
                    endValue = midValue + (diff / 4);
                } else if (midValue < startValue){
                    double diff = startValue - midValue;
                    endValue = startValue - (diff / 4);
                }

                float startValueProportion = getValueProportion(startValue);
                float midValueProportion = getValueProportion((startValue + endValue)/2);
                float endValueProportion = getValueProportion(endValue);

                //draw the dots
                dotPaint.setStyle(Paint.Style.FILL);
                // The dot at B uses the middle proportion, so it matches the color where the two
                // segments meet.
                dotPaint.setColor(interpolateColor(colors, midValueProportion));
                sourceCanvas.drawCircle((float) ptB.x, (float) ptB.y, dotPaint.getStrokeWidth() / 2, dotPaint);
                dotPaint.setStyle(Paint.Style.STROKE);

                drawLine(sourceCanvas, rotateMatrix, linePaint, dotPaint, (i - 2 == 0 ? ptA : ptMidA), ptB, startValueProportion, midValueProportion);
                drawLine(sourceCanvas, rotateMatrix, linePaint, dotPaint, ptB, (i == positions.size() - 1 ? ptC : ptMidB), midValueProportion, endValueProportion);

                startValue = endValue;


            }
        }
    }

    private void drawLine(final Canvas sourceCanvas, final Matrix rotateMatrix, final Paint linePaint,
                          final Paint dotPaint, MutPoint startPoint, MutPoint endPoint, float startValue, float endValue) {

        // Equal values would make the scale below divide by zero, so a single-colored line is
        // drawn instead.
        if (startValue == endValue) {

            drawLine(sourceCanvas, dotPaint, startPoint, endPoint, startValue);

        } else {
            //rotate the matrix to the line being drawn
            rotateMatrix.reset();
            // The pre-calls compose so that a gradient coordinate u is shifted by minus
            // startValue, divided by the value range, scaled by the line length, moved to the
            // start point and rotated about it. Thus u equal to startValue lands on startPoint and
            // u equal to endValue on endPoint. For 0.5 to 0.75 over 40 px, 0.75 becomes 0.25, then
            // 1, then 40 px along the line. A negative range flips the direction but still maps
            // both ends.
            rotateMatrix.preRotate((float) Math.toDegrees(Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x)), (float) startPoint.x, (float) startPoint.y);
            //translate the matrix to the start point of the line
            rotateMatrix.preTranslate((float) startPoint.x, (float) startPoint.y);
            //scale the matrix to the length of the line in pixels
            float scaleX = (float) (Math.sqrt(Math.pow(endPoint.x - startPoint.x, 2) + Math.pow(endPoint.y - startPoint.y, 2)));
            rotateMatrix.preScale(scaleX, scaleX);
            //scale the matrix so the start-to-end value range spans the 0 to 1 gradient
            float scaleY = 1 / (endValue - startValue);
            rotateMatrix.preScale(scaleY, scaleY);
            //translate matrix for start value
            rotateMatrix.preTranslate(-startValue, 0);
            linePaint.getShader().setLocalMatrix(rotateMatrix);

            //draw the line
            sourceCanvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) endPoint.x, (float) endPoint.y, linePaint);
        }

    }

    private void drawLine(final Canvas sourceCanvas, final Paint dotPaint, final MutPoint ptA, final MutPoint ptB, float value) {

        // dotPaint is in stroke style here, so this draws a line of one uniform color.
        dotPaint.setColor(interpolateColor(colors, value));
        sourceCanvas.drawLine((float) ptA.x, (float) ptA.y, (float) ptB.x, (float) ptB.y, dotPaint);
    }

    /**
     * Takes effect on the next getTile call, since the stroke width is read for each tile.
     */
    public void setIsFullscreen(boolean fullscreen) {
        this.isFullscreen = fullscreen;
    }

    /**
     * Mutable point in tile coordinates (0, 0 is top-left of the tile).
     */
    public static class MutPoint {
        public double x;
        public double y;

        public MutPoint() {
        }

        /**
         * Converts a projected point to pixels within tile (tx, ty). For example, projected x 100
         * at zoomScale 16, with tx 3 and tileDimension 512, gives 1600 - 1536 = 64. Points
         * belonging to other tiles get coordinates outside 0..tileDimension and are clipped by the
         * canvas.
         */
        public MutPoint set(final Point projectedPt, final float zoomScale, final int tx, final int ty, final int tileDimension) {
            x = projectedPt.x * zoomScale - tx * tileDimension;
            y = projectedPt.y * zoomScale - ty * tileDimension;
            return this;
        }
    }


}
