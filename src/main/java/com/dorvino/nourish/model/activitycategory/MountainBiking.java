package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class MountainBiking extends ActivityCategory {

    public MountainBiking(Context context) {
        setType(4);

        setTitle(context.getString(R.string.category_title_mountain_biking));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. 18 km/h gives 11, and 22.5 km/h or more gives 14.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 16.1d) {
            return 8.5f;
        }
        if (speed < 22.5d) {
            return 11f;
        }
        return 14f;
    }
}
