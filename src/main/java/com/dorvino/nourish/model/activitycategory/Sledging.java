package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Sledging extends ActivityCategory {

    public Sledging(Context context) {
        setType(12);

        setTitle(context.getString(R.string.category_title_sledging));
    }

    /**
     * Maps speed in km/h to MET. Despite its name, met holds the speed. Zero speed gives 0, so an
     * activity with no distance or duration earns no calories. 5 km/h gives 3.3.
     */
    @Override
    public float getMet() {

        double met = getAverageVelocity();

        if (met <= 0.0) {
            return 0f;
        }
        if (met < 3.6d) {
            return 2.5f;
        }
        if (met < 4.4d) {
            return 3f;
        }
        if (met < 5.1d) {
            return 3.3f;
        }
        if (met < 5.6d) {
            return 3.8f;
        }
        if (met < 5.9d) {
            return 4.3f;
        }
        if (met < 6.5d) {
            return 5f;
        }
        if (met < 7.5d) {
            return 6.3f;
        }
        if (met < 8.3d) {
            return 8f;
        }
        return 9f;
    }
}
