package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Cycling extends ActivityCategory {

    public Cycling(Context context) {
        setType(1);

        setTitle(context.getString(R.string.category_title_cycling));
    }

    @Override
    public float getMet() {
        return getMetForSpeed(getAverageVelocity());
    }

    /**
     * MET of a manually logged ride. level is either one of "Slow", "Moderate" and "Fast" (any
     * letter case) or a speed in km/h as text, e.g. "18". Anything else gives 0.
     */
    public static float getMet(String level) {
        if (level.equalsIgnoreCase("Slow")) {
            return 4f;
        }
        if (level.equalsIgnoreCase("Moderate")) {
            return 6.8f;
        }
        if (level.equalsIgnoreCase("Fast")) {
            return 10f;
        }
        try {
            return getMetForSpeed(Double.parseDouble(level));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so a ride with no distance or duration earns
     * no calories. 20 km/h gives 8, and 32.2 km/h or more gives 15.8.
     */
    private static float getMetForSpeed(double speed) {

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 16.1d) {
            return 4f;
        }
        if (speed < 19.3d) {
            return 6.8f;
        }
        if (speed < 22.5d) {
            return 8f;
        }
        if (speed < 25.7d) {
            return 10f;
        }
        if (speed < 32.2d) {
            return 12f;
        }
        return 15.8f;
    }
}
