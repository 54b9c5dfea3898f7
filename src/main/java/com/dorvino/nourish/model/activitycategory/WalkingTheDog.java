package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class WalkingTheDog extends ActivityCategory {

    public WalkingTheDog(Context context) {
        setType(8);

        setTitle(context.getString(R.string.category_title_walking_the_dog));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. Up to 5.6 km/h gives 3, and 7.2 km/h or more gives 7.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 5.6d) {
            return 3f;
        }
        if (speed < 6.4d) {
            return 4.3f;
        }
        if (speed < 7.2d) {
            return 5f;
        }
        return 7f;
    }
}
