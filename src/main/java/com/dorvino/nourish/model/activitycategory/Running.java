package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Running extends ActivityCategory {

    public Running(Context context) {
        setType(0);

        setTitle(context.getString(R.string.category_title_running));
    }

    /**
     * MET by speed: 10 km/h gives 9.8, and 22.5 km/h or more gives 23.
     */
    private static final MetBySpeed METS = new MetBySpeed(8.3f, 9.8f, 11.8f,
            new double[]{8.0, 8.4, 9.7, 10.8, 11.3, 12.1, 12.9, 14.5, 16.1, 17.7, 19.3, 20.9, 22.5},
            new float[]{6, 8.3f, 9, 9.8f, 10.5f, 11, 11.5f, 11.8f, 12.8f, 14.5f, 16, 19, 19.8f, 23});

    @Override
    public float getMet() {
        return METS.forSpeed(getAverageVelocity());
    }

    /**
     * MET of a manually logged run, e.g. "Slow" or "10.5" (see MetBySpeed).
     */
    public static float getMet(String level) {
        return METS.forLevel(level);
    }
}
