package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class LongBoarding extends ActivityCategory {

    public LongBoarding(Context context) {
        setType(9);

        setTitle(context.getString(R.string.category_title_longboarding));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. Below 15 km/h gives 5, faster gives 6.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 15.0d) {
            return 5f;
        }
        return 6f;
    }
}
