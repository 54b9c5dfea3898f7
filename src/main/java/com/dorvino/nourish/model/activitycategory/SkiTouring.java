package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class SkiTouring extends ActivityCategory {

    public SkiTouring(Context context) {
        setType(15);

        setTitle(context.getString(R.string.category_title_ski_touring));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. Slow climbing below 4 km/h gives 6.8, and 8 km/h or more gives 12.5.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 4.0d) {
            return 6.8f;
        }
        if (speed < 8.0d) {
            return 9f;
        }
        return 12.5f;
    }
}
