package com.dorvino.nourish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Donut chart of food components. Each value gets a slice of the ring in its colour, sized by its
 * share of the total, going clockwise from the top. With a total of 0 only a grey ring is drawn.
 */
public class NourishDonutChart extends View {

    private int[] values = new int[0];
    private int[] colors = new int[0];
    private int total = 0;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public NourishDonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * values[i] is drawn in colors[i]; both arrays must be the same length. total is the sum the
     * slices are measured against.
     */
    public void setValues(int[] values, int[] colors, int total) {
        this.values = values;
        this.colors = colors;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // The ring is a quarter of the chart's radius thick, and inset by half of that so the
        // stroke stays inside the view.
        float thickness = size / 8;
        slicePaint.setStrokeWidth(thickness);
        float left = getPaddingLeft() + (width - size) / 2 + thickness / 2;
        float top = getPaddingTop() + (height - size) / 2 + thickness / 2;
        ringBounds.set(left, top, left + size - thickness, top + size - thickness);

        if (total <= 0) {
            slicePaint.setColor(Color.LTGRAY);
            canvas.drawArc(ringBounds, 0, 360, false, slicePaint);
            return;
        }

        float startAngle = -90;
        for (int i = 0; i < values.length; i++) {
            float sweep = 360f * values[i] / total;
            slicePaint.setColor(colors[i]);
            canvas.drawArc(ringBounds, startAngle, sweep, false, slicePaint);
            startAngle += sweep;
        }
    }
}
