package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Skiing extends ActivityCategory {

    public Skiing(Context context) {
        setType(16);

        setTitle(context.getString(R.string.category_title_skiing));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. 20 km/h gives 5.3, and 30 km/h or more gives 8.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 15.0d) {
            return 4.3f;
        }
        if (speed < 30.0d) {
            return 5.3f;
        }
        return 8f;
    }
}
