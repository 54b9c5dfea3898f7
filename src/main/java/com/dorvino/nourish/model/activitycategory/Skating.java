/*
 * Skating category with type 5 and a localized title, mapping average speed to a MET value through
 * a stepped table read by calculateCalories.
 */
package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Skating extends ActivityCategory {

    /**
     * getActivityCategoryFromType builds this class for type 5, and getActivityTitleInEnglish
     * names that type Inline Skating.
     */
    public Skating(Context context) {
        setType(5);

        setTitle(context.getString(R.string.category_title_skating));
    }

    /**
     * Maps speed in km/h to MET. Only a negative speed
     * gives 0, so 0 km/h counts as 2. 10 km/h gives 3.4, and 30 km/h or more gives 14.
     */
    @Override
    public float getMet() {
        double speedKmh = getAverageVelocity();

        if (speedKmh < 0.0) {
            return 0f;
        }
        if (speedKmh < 6.5d) {
            return 2f;
        }
        if (speedKmh < 7.5d) {
            return 2.3f;
        }
        if (speedKmh < 8.3d) {
            return 2.8f;
        }
        if (speedKmh < 9.3d) {
            return 3.1f;
        }
        if (speedKmh < 10.7d) {
            return 3.4f;
        }
        if (speedKmh < 11.3d) {
            return 3.7f;
        }
        if (speedKmh < 11.8d) {
            return 4f;
        }
        if (speedKmh < 12.3d) {
            return 4.3f;
        }
        if (speedKmh < 12.8d) {
            return 4.8f;
        }
        if (speedKmh < 13.5d) {
            return 5.2f;
        }
        if (speedKmh < 14.5d) {
            return 5.8f;
        }
        if (speedKmh < 15.5d) {
            return 6.4f;
        }
        // Exactly 16.5 km/h skips this band and returns 7.5, since each test is a strict upper
        // limit.
        if(speedKmh < 16.5d) {
            return 7.0f;
        }
        // From here the bounds are float literals widened to double for the comparison; 18, 22, 25
        // and 30 are exact in float, so the cut points are unchanged.
        if (speedKmh < 18.0f) {
            return 7.5f;
        }
        if (speedKmh < 22.0f) {
            return 8.5f;
        }
        if (speedKmh < 25.0f) {
            return 10.0f;
        }
        if (speedKmh < 30.0f) {
            return 12.0f;
        }
        return 14f;
    }

}
