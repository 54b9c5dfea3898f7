package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Running extends ActivityCategory {

    public Running(Context context) {
        setType(0);

        setTitle(context.getString(R.string.category_title_running));
    }

    @Override
    public float getMet() {
        return getMetForSpeed(getAverageVelocity());
    }

    /**
     * MET of a manually logged run. level is either one of "Slow", "Moderate" and "Fast" (any
     * letter case) or a speed in km/h as text, e.g. "10.5". Anything else gives 0.
     */
    public static float getMet(String level) {
        if (level.equalsIgnoreCase("Slow")) {
            return 8.3f;
        }
        if (level.equalsIgnoreCase("Moderate")) {
            return 9.8f;
        }
        if (level.equalsIgnoreCase("Fast")) {
            return 11.8f;
        }
        try {
            return getMetForSpeed(Double.parseDouble(level));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so a run with no distance or duration earns
     * no calories. 10 km/h gives 9.8, and 22.5 km/h or more gives 23.
     */
    private static float getMetForSpeed(double speed) {

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 8.0d) {
            return 6f;
        }
        if (speed < 8.4d) {
            return 8.3f;
        }
        if (speed < 9.7d) {
            return 9f;
        }
        if (speed < 10.8d) {
            return 9.8f;
        }
        if (speed < 11.3d) {
            return 10.5f;
        }
        if (speed < 12.1d) {
            return 11f;
        }
        if (speed < 12.9d) {
            return 11.5f;
        }
        if (speed < 14.5d) {
            return 11.8f;
        }
        if (speed < 16.1d) {
            return 12.8f;
        }
        if (speed < 17.7d) {
            return 14.5f;
        }
        if (speed < 19.3d) {
            return 16f;
        }
        if (speed < 20.9d) {
            return 19f;
        }
        if (speed < 22.5d) {
            return 19.8f;
        }
        return 23f;
    }
}
