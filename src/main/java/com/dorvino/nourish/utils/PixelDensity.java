package com.dorvino.nourish.utils;

import android.content.Context;

/**
 * dp to pixel conversions. convertDpToPx works from a Context; convertToPx takes a density read
 * once through getPixelDensity, for callers that convert several values.
 */
public class PixelDensity {

    public PixelDensity() {
    }

    /**
     * Rounded to the nearest pixel, the same as Utils.convertDpToPixels.
     */
    public static int convertDpToPx(int dp, Context context) {
        return Utils.convertDpToPixels(context, dp);
    }

    /**
     * The display density: 1.0 on mdpi, 1.5 on hdpi, 2.0 on xhdpi and so on.
     */
    public static float getPixelDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adding 0.5 rounds to the nearest pixel, so 10dp at density 1.5 gives 15 and 3dp gives 5.
     */
    public int convertToPx(int dp, float density) {
        return (int) (dp * density + 0.5f);
    }
}
