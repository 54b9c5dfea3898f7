package com.dorvino.nourish.model.activitycategory;

import android.content.Context;

import com.dorvino.nourish.R;

public class Workout extends ActivityCategory {

    public Workout(Context context) {
        setType(17);

        setTitle(context.getString(R.string.category_title_workout));
    }

    /**
     * A workout is not judged by speed: it always counts as 5.5, so it earns calories even
     * without any distance.
     */
    @Override
    public float getMet() {
        return 5.5f;
    }
}
