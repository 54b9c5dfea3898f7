/*
 * Nordic walking category with type 3 and a localized title, converting average speed to a stepped
 * MET value for calculateCalories.
 */
package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class NordicWalking extends ActivityCategory {

    /**
     * Type 3 is the number the base factory maps back to this class.
     */
    public NordicWalking(Context context) {
        setType(3);

        setTitle(context.getString(R.string.category_title_nordic));
    }

    /**
     * Maps speed in km/h to MET. Only a negative speed
     * gives 0, so 0 km/h still counts as 3. 9.3 km/h or faster gives 11.
     */
    @Override
    public float getMet() {

        double speedKmh = getAverageVelocity();

        if (speedKmh < 0.0) {
            return 0f;
        }
        if (speedKmh < 3.6d) {
            return 3f;
        }
        // Each bound is a strict upper limit checked in order, so exactly 4.4 km/h falls through
        // to the next band and returns 4.3.
        if (speedKmh < 4.4d) {
            return 3.9f;
        }
        if (speedKmh < 5.1d) {
            return 4.3f;
        }
        if (speedKmh < 5.6d) {
            return 4.5f;
        }
        if (speedKmh < 5.9d) {
            return 4.6f;
        }
        if (speedKmh < 6.5d) {
            return 6f;
        }
        if (speedKmh < 7.5d) {
            return 6.9f;
        }
        if (speedKmh < 8.3d) {
            return 8.8f;
        }
        if (speedKmh < 9.3d) {
            return 10f;
        }
        return 11f;
    }
}
