/*
 * Hiking category: fixes the type at 7 with a localized title and turns the inherited average
 * speed into a MET value from a stepped table, which calculateCalories then multiplies by weight
 * and hours.
 */
package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Hiking extends ActivityCategory {

    /**
     * Type 7 is the number getActivityCategoryFromType maps back to Hiking, so the two must stay
     * in step.
     */
    public Hiking(Context context) {
        setType(7);
        setTitle(context.getString(R.string.category_title_hiking));
    }

    /**
     * Maps speed in km/h to MET. Only a
     * negative speed gives 0, so 0 km/h counts as 4.5. 7 km/h gives 6.3, and 16.5 km/h or more
     * gives 19.
     */
    @Override
    public float getMet() {

        double speedKmh = getAverageVelocity();

        if (speedKmh < 0.0) {
            return 0f;
        }
        // Bounds are tested in ascending order as strict upper limits, so exactly 5.9 km/h skips
        // this band and gives 5.
        if (speedKmh < 5.9d) {
            return 4.5f;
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
        if (speedKmh < 9.3d) {
            return 9f;
        }
        if (speedKmh < 10.7d) {
            return 10f;
        }
        if (speedKmh < 11.3d) {
            return 11f;
        }
        if (speedKmh < 11.8d) {
            return 11.5f;
        }
        if (speedKmh < 12.3d) {
            return 12.5f;
        }
        if (speedKmh < 12.8d) {
            return 13.5f;
        }
        if (speedKmh < 13.5d) {
            return 14f;
        }
        if (speedKmh < 14.5d) {
            return 15f;
        }
        if (speedKmh < 15.5d) {
            return 16f;
        }
        if (speedKmh < 16.5d) {
            return 18f;
        }
        return 19f;
    }
}
