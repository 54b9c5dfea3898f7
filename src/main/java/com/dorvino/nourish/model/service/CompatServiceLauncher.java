package com.dorvino.nourish.model.service;

import android.content.Context;

/**
 * Starts the background services the way the running Android version requires.
 */
public class CompatServiceLauncher {

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private CompatServiceLauncher() {
    }

    /**
     * Starts live tracking of the given activity type. TrackingService.startTracking already
     * starts the service as a foreground service from Android 8.0 on and as a plain service
     * before, so this hands over to it.
     */
    public static void startTracking(Context context, int activityType) {
        TrackingService.startTracking(context, activityType);
    }
}
