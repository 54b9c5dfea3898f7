package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Hiking extends ActivityCategory {

    public Hiking(Context context) {
        setType(7);
        setTitle(context.getString(R.string.category_title_hiking));
    }

    /**
     * Maps speed in km/h to MET. Despite its name, met holds the speed, not the result. Only a
     * negative speed gives 0, so 0 km/h counts as 4.5. 7 km/h gives 6.3, and 16.5 km/h or more
     * gives 19.
     */
    @Override
    public float getMet() {

        double met = getAverageVelocity();

        if (met < 0.0) {
            return 0f;
        }
        if (met < 5.9d) {
            return 4.5f;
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
        if (met < 9.3d) {
            return 9f;
        }
        if (met < 10.7d) {
            return 10f;
        }
        if (met < 11.3d) {
            return 11f;
        }
        if (met < 11.8d) {
            return 11.5f;
        }
        if (met < 12.3d) {
            return 12.5f;
        }
        if (met < 12.8d) {
            return 13.5f;
        }
        if (met < 13.5d) {
            return 14f;
        }
        if (met < 14.5d) {
            return 15f;
        }
        if (met < 15.5d) {
            return 16f;
        }
        if (met < 16.5d) {
            return 18f;
        }
        return 19f;
    }
}
