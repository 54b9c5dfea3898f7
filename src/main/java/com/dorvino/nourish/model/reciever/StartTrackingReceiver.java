/*
 * Starts location tracking when a broadcast with the location-service-start action arrives. The
 * activity id comes from the intent or, if that extra is absent, from the stored standard
 * activity. A null intent or any other action is only logged.
 */
package com.dorvino.nourish.model.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvino.nourish.model.service.TrackingService;
import com.dorvino.nourish.utils.NourishPreferences;

public class StartTrackingReceiver extends BroadcastReceiver {

    private final static String TAG = "StartTrackingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received start tracking broadcast!");

        // Only this exact action string starts tracking. The preference default is read on every
        // call, even when the extra is present, because Java evaluates the argument before
        // getIntExtra runs.
        if (intent != null && "com.dorvino.nourish.INTENT_LOCATION_SERVICE_START".equals(intent.getAction())) {
            //If an activity intended to launch tracking then extract the activity ID else fetch the standard activity id
            int activityID = intent.getIntExtra("activity_type", NourishPreferences.getStandardActivity(context));
            TrackingService.startTracking(context, activityID);
        } else {
            Log.i(TAG, "Not starting tracking: intent was invalid: " + intent);
        }

    }

}
