package com.dorvino.nourish.utils.nourishcoin;

import android.content.Context;

import com.dorvino.nourish.model.activitycategory.ActivityCategory;

/**
 * Which sensors the tracking service needs for an activity type.
 */
public class FitnessActivityUtil {

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private FitnessActivityUtil() {
    }

    /**
     * Whether the category of this type records a GPS route (ActivityCategory.isGpsTracked).
     * Unknown types are treated as Walking, like ActivityCategory.getActivityCategoryFromType.
     */
    public static boolean isGpsTrackingEnabled(Context context, int activityType) {
        return ActivityCategory.getActivityCategoryFromType(context, activityType).isGpsTracked();
    }

    /**
     * Whether steps are counted for this type: only the types of ActivityUtil.checkStepCountStatus
     * (running, walking, nordic walking, hiking, walking the dog, golfing, ski touring).
     */
    public static boolean isStepTrackingEnabled(int activityType) {
        return ActivityUtil.checkStepCountStatus(activityType);
    }
}
