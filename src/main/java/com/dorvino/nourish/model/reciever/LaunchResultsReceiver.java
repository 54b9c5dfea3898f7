package com.dorvino.nourish.model.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvino.nourish.controller.activities.nourishcoin.ResultActivity;

/**
 * Opens the results of a live tracking activity once the tracking service has finished and
 * stored it. The service sends this receiver an explicit broadcast with the action
 * INTENT_ACTIVITY_COMPLETED and the stored activity's "activity_id" (a long).
 */
public class LaunchResultsReceiver extends BroadcastReceiver {

    private static final String TAG = "LaunchResultsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this exact action is acted on; anything else is logged and ignored.
        if (intent == null || !"com.dorvino.nourish.INTENT_ACTIVITY_COMPLETED".equals(intent.getAction())) {
            Log.i(TAG, "Not launching results: intent was invalid: " + intent);
            return;
        }

        long activityId = intent.getLongExtra("activity_id", -1);
        Log.d(TAG, "Launching results for activity " + activityId);

        Intent resultIntent = new Intent(context, ResultActivity.class);
        resultIntent.putExtra("activity_id", activityId);
        // A receiver has no task of its own to start the screen in.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(resultIntent);
    }
}
