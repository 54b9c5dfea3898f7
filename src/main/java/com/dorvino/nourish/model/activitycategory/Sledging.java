package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Sledging extends ActivityCategory {

    public Sledging(Context context) {
        setType(12);

        setTitle(context.getString(R.string.category_title_sledging));
    }

    /**
     * Maps speed in km/h to MET. Zero speed gives 0, so an
     * activity with no distance or duration earns no calories. 5 km/h gives 3.3.
     */
    @Override
    public float getMet() {

        double speedKmh = getAverageVelocity();

        if (speedKmh <= 0.0) {
            return 0f;
        }
        if (speedKmh < 3.6d) {
            return 2.5f;
        }
        if (speedKmh < 4.4d) {
            return 3f;
        }
        if (speedKmh < 5.1d) {
            return 3.3f;
        }
        if (speedKmh < 5.6d) {
            return 3.8f;
        }
        if (speedKmh < 5.9d) {
            return 4.3f;
        }
        if (speedKmh < 6.5d) {
            return 5f;
        }
        if (speedKmh < 7.5d) {
            return 6.3f;
        }
        if (speedKmh < 8.3d) {
            return 8f;
        }
        return 9f;
    }
}
