package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class CrossCountrySkiing extends ActivityCategory {

    public CrossCountrySkiing(Context context) {
        setType(6);

        setTitle(context.getString(R.string.category_title_crosscountry_skiing));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an activity with no distance or duration
     * earns no calories. 7 km/h gives 9, and 12.9 km/h or more gives 15.
     */
    @Override
    public float getMet() {

        double speed = getAverageVelocity();

        if (speed <= 0.0) {
            return 0f;
        }
        if (speed < 6.4d) {
            return 6.8f;
        }
        if (speed < 8.0d) {
            return 9f;
        }
        if (speed < 12.9d) {
            return 12.5f;
        }
        return 15f;
    }
}
