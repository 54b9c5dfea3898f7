package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Cycling extends ActivityCategory {

    public Cycling(Context context) {
        setType(1);

        setTitle(context.getString(R.string.category_title_cycling));
    }

    /**
     * MET by speed: 20 km/h gives 8, and 32.2 km/h or more gives 15.8.
     */
    private static final MetBySpeed METS = new MetBySpeed(4f, 6.8f, 10f,
            new double[]{16.1, 19.3, 22.5, 25.7, 32.2},
            new float[]{4, 6.8f, 8, 10, 12, 15.8f});

    @Override
    public float getMet() {
        return METS.forSpeed(getAverageVelocity());
    }

    /**
     * MET of a manually logged ride, e.g. "Slow" or "18" (see MetBySpeed).
     */
    public static float getMet(String level) {
        return METS.forLevel(level);
    }
}
