package com.dorvino.nourish.utils.nourishcoin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A drawable that shows a short text, centred in its bounds: the distance labels placed on the
 * result map. Its intrinsic size is the size of the text plus a small padding.
 */
public class TextDrawable extends Drawable {

    private static final float TEXT_SIZE_SP = 12f;
    private static final float PADDING_DP = 2f;

    private final String text;
    private final Paint paint;
    private final Rect textBounds = new Rect();
    private final int padding;

    public TextDrawable(Context context, String text) {
        this.text = text;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        // A dark shadow keeps the white text readable on light map areas.
        paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap, for a map marker icon.
     */
    public static Bitmap textDrawableToBitmap(TextDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The baseline is placed so the text's own bounds are centred vertically.
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return textBounds.width() + 2 * padding;
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height() + 2 * padding;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
