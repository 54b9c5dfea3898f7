package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Golfing extends ActivityCategory {

    public Golfing(Context context) {
        setType(10);

        setTitle(context.getString(R.string.category_title_golfing));
    }

    /**
     * Maps average speed in km/h to a MET value in steps.
     * Only a negative speed gives 0, so a stationary round still counts as 2.5.
     */
    @Override
    public float getMet() {

        double speedKmh = getAverageVelocity();

        if (speedKmh < 0.0) {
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
