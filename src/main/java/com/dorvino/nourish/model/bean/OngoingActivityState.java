/*
 * Persists the current tracking activity type and its state in a private SharedPreferences file,
 * so both survive restarts and can be read from any component that has a Context. setState accepts
 * only 0, 1 and 2 and writes a new value only when it differs from the stored one. It then sends a
 * broadcast. Listeners can also register on the same preferences directly, and each subscribe
 * should be paired with an unsubscribe that uses the same listener object.
 */
package com.dorvino.nourish.model.bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class OngoingActivityState {
    private static final String ACTIVITY_STATE_PREFERENCES_FILE = "activity_state_preferences";

    private final SharedPreferences preferences;
    private final Context context;

    public OngoingActivityState(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(ACTIVITY_STATE_PREFERENCES_FILE,
                Context.MODE_PRIVATE);
    }

    public int getActivityType() {
        // Returns -1 when no type has been stored yet.
        return preferences.getInt("activity_type", -1);
    }

    public int getState() {
        // States: 0 = stopped (default), 1 = in progress, 2 = paused
        return preferences.getInt("state", 0);
    }

    public String getStateNameForDebug() {
        switch (getState()) {
            case 0:
                return "Tracking is stopped.";

            case 2:
                return "Tracking is paused.";

            case 1:
                return "Tracking is in progress.";
        }

        // Reached only when the stored value is none of 0, 1 or 2, a value setState never writes.
        return "The tracking state is unknown.";
    }

    public boolean isStopped() {
        return getState() == 0;
    }

    public void setActivityType(int activityType) {
        preferences.edit()
                .putInt("activity_type", activityType)
                .apply();
    }

    public void setState(int state) {
        if (state != 1 && state != 2 && state != 0) {
            // Unchecked exception, so a bad value such as 3 fails at runtime instead of being
            // stored.
            throw new RuntimeException("State " + state + " is not supported.");
        }

        // Skipping equal values avoids a redundant write and a duplicate broadcast. For example,
        // calling setState(1) twice sends only one broadcast.
        if (getState() != state) {
            // apply updates the in-memory value at once and writes to disk in the background, so a
            // getState that runs after this line already sees the new state.
            preferences.edit()
                    .putInt("state", state)
                    .apply();

            // Broadcast the state change
            context.sendBroadcast(new Intent("com.dorvino.nourish.INTENT_TRACKING_ACTIVITY_STATE_CHANGED"));
        }
    }

    public void subscribeToStateChanges(
            SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
        // SharedPreferences holds registered listeners weakly, so the caller must keep its own
        // strong reference to the listener or callbacks may stop.
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    public void unsubscribeFromStateChanges(
            SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
}
