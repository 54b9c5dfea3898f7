package com.dorvino.nourish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring-shaped progress bar. A grey track is drawn as a full circle, and the progress arc is drawn
 * over it clockwise from the top, 3.6 degrees per percent. The percentage can be shown in the
 * centre.
 */
public class CircularProgressBar extends View {

    /**
     * Progress in percent. Values above 100 draw a full ring, and the text shows the real value.
     */
    private int progress = 0;
    private boolean showProgressText = true;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.DKGRAY);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void showProgressText(boolean show) {
        this.showProgressText = show;
        invalidate();
    }

    /**
     * Rounded caps on the ends of the progress arc instead of square ones.
     */
    public void useRoundedCorners(boolean roundedCorners) {
        progressPaint.setStrokeCap(roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is the largest circle that fits inside the padding, inset by half the stroke so
        // the stroke is not clipped.
        float inset = progressPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - 2 * inset;
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        ringBounds.set(left, top, left + diameter, top + diameter);

        canvas.drawArc(ringBounds, 0, 360, false, trackPaint);
        if (progress > 0)
            canvas.drawArc(ringBounds, -90, Math.min(progress, 100) * 360f / 100, false, progressPaint);

        if (showProgressText) {
            // The baseline is moved down by half the text height so the text is centred.
            float y = ringBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress + "%", ringBounds.centerX(), y, textPaint);
        }
    }
}
