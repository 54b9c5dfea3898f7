package com.dorvino.nourish.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that can be zoomed with two fingers and panned with one. At zoom 1 the image fits the
 * view, centred, as with FIT_CENTER. The image is kept covering the view on any side where it is
 * larger than the view, so it cannot be dragged away.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    /**
     * Fit-to-view matrix times the user's zoom and pan.
     */
    private final Matrix imageMatrix = new Matrix();
    private float zoom = MIN_ZOOM;

    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is limited so the zoom stays between MIN_ZOOM and MAX_ZOOM.
                float factor = Math.max(MIN_ZOOM / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Resets the zoom and fits the whole image in the view, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The super constructor calls setImageDrawable before this class's fields are set.
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        zoom = MIN_ZOOM;
        imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    /**
     * Moves the image back so that, on each axis, it is centred when smaller than the view and
     * leaves no gap at either edge when larger.
     */
    private void keepInside() {
        RectF image = imageBounds();
        float dx = correction(image.left, image.right, getWidth());
        float dy = correction(image.top, image.bottom, getHeight());
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize)
            return (viewSize - size) / 2 - start;
        if (start > 0)
            return -start;
        if (end < viewSize)
            return viewSize - end;
        return 0;
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Tells a parent pager whether a sideways drag would pan the image, so it only changes page at
     * the image's edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null || zoom <= MIN_ZOOM)
            return false;
        RectF image = imageBounds();
        if (direction < 0)
            return image.left < -1;
        return image.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // The pan follows the centre of the fingers, so lifting one of two fingers does not jump.
        int pointerCount = event.getPointerCount();
        int skipped = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int counted = 0;
        for (int i = 0; i < pointerCount; i++) {
            if (i == skipped)
                continue;
            x += event.getX(i);
            y += event.getY(i);
            counted++;
        }
        x /= counted;
        y /= counted;

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > MIN_ZOOM) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            keepInside();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
