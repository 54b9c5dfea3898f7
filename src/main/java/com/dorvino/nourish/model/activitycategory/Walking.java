package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Walking extends ActivityCategory {

    public Walking(Context context) {
        setType(2);

        setTitle(context.getString(R.string.category_title_walking));
    }

    /**
     * MET by speed: 5 km/h gives 3.5, and 8 km/h or more gives 8.3.
     */
    private static final MetBySpeed METS = new MetBySpeed(2.8f, 3.5f, 5f,
            new double[]{3.2, 4.0, 4.5, 5.6, 6.4, 7.2, 8.0},
            new float[]{2, 2.8f, 3, 3.5f, 4.3f, 5, 7, 8.3f});

    @Override
    public float getMet() {
        return METS.forSpeed(getAverageVelocity());
    }

    /**
     * MET of a manually logged walk, e.g. "Slow" or "4.5" (see MetBySpeed).
     */
    public static float getMet(String level) {
        return METS.forLevel(level);
    }
}
