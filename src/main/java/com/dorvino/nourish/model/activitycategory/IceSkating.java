package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class IceSkating extends ActivityCategory {

    public IceSkating(Context context) {
        setType(13);

        setTitle(context.getString(R.string.category_title_ice_skating));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. 12 km/h gives 7, and 25 km/h or more gives 13.3.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 10.0d) {
            return 5.5f;
        }
        if (speed < 14.5d) {
            return 7f;
        }
        if (speed < 25.0d) {
            return 9f;
        }
        return 13.3f;
    }
}
