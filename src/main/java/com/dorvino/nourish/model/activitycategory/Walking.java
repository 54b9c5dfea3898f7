package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Walking extends ActivityCategory {

    public Walking(Context context) {
        setType(2);

        setTitle(context.getString(R.string.category_title_walking));
    }

    @Override
    public float getMet() {
        return getMetForSpeed(getAverageVelocity());
    }

    /**
     * MET of a manually logged walk. level is either one of "Slow", "Moderate" and "Fast" (any
     * letter case) or a speed in km/h as text, e.g. "4.5". Anything else gives 0.
     */
    public static float getMet(String level) {
        if (level.equalsIgnoreCase("Slow")) {
            return 2.8f;
        }
        if (level.equalsIgnoreCase("Moderate")) {
            return 3.5f;
        }
        if (level.equalsIgnoreCase("Fast")) {
            return 5f;
        }
        try {
            return getMetForSpeed(Double.parseDouble(level));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so a walk with no distance or duration earns
     * no calories. 5 km/h gives 3.5, and 8 km/h or more gives 8.3.
     */
    private static float getMetForSpeed(double speed) {

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 3.2d) {
            return 2f;
        }
        if (speed < 4.0d) {
            return 2.8f;
        }
        if (speed < 4.5d) {
            return 3f;
        }
        if (speed < 5.6d) {
            return 3.5f;
        }
        if (speed < 6.4d) {
            return 4.3f;
        }
        if (speed < 7.2d) {
            return 5f;
        }
        if (speed < 8.0d) {
            return 7f;
        }
        return 8.3f;
    }
}
