package com.dorvino.nourish.model.interfaces;

import com.dorvino.nourish.model.activitycategory.ActivityCategory;

/**
 * Implemented by the activity that hosts the result fragments, so they can read the finished
 * activity it shows.
 */
public interface ActivityCategoryCallback {
    ActivityCategory getActivityCategory();
}
