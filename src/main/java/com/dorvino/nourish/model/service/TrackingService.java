package com.dorvino.nourish.model.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.OngoingActivityState;
import com.dorvino.nourish.model.bean.Pause;
import com.dorvino.nourish.model.bean.ProgressFitnessActivity;
import com.dorvino.nourish.model.bean.TrackedPoint;
import com.dorvino.nourish.model.interfaces.OngoingFitnessActivityReadyListener;
import com.dorvino.nourish.model.provider.TrackingActivtyEntity;
import com.dorvino.nourish.model.provider.TrackingLocationModel;
import com.dorvino.nourish.model.reciever.LaunchResultsReceiver;
import com.dorvino.nourish.nourishmanager.NourishNotificationManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.TempConstant;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.converter.ActivityCategoryConverter;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.nourishcoin.ActivityGoalUtil;
import com.dorvino.nourish.utils.nourishcoin.FitnessActivitySpeaker;
import com.dorvino.nourish.utils.nourishcoin.FitnessActivityUtil;
import com.dorvino.nourish.utils.nourishcoin.OngoingFitnessActivityUtil;
import com.dorvino.nourish.utils.nourishcoin.StepDetector;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

/**
 * A service capable of tracking location in the background.
 */

public class TrackingService extends Service implements SensorEventListener, OngoingFitnessActivityReadyListener, StepDetector.StepListener {

    private static final String TAG = "TrackingService";

    /**
     * Metric announcements come every 500 m; the imperial interval of 804 m is roughly half a
     * mile.
     */
    public static final int voice_output_interval = 500; //meters
    /**
     * Voice output interval in meters for imperial units.
     */
    public static final int voice_output_interval_imperial = 804; //meters
    /**
     * How often GPS positions are updated in milliseconds.
     * This still depends on the smallest displacement parameter!
     */
    private static final long GPS_UPDATE_INTERVAL = 1500L;
    /**
     * How far the user has to move in order to generate a new location update.
     * Also see {@link #GPS_UPDATE_INTERVAL}.
     */
    private static final float GPS_UPDATE_DISTANCE = 13.0f;
    /**
     * The minimum accuracy of the provided GPS point (in meter) in order to be added.
     */
    private static final float GPS_MIN_ACCURACY = 28.0f;
    /**
     * How recent the previous point has to be in order to consider replacing it.
     * See also: {@link #MINIMUM_ACCURACY_DIFFERENCE}.
     */
    private static final long REPLACE_GPS_RECENCY = 1000L * 8L;
    /**
     * The minimum difference in accuracy, such that we consider replacing the point.
     */
    private static final float MINIMUM_ACCURACY_DIFFERENCE = 10f;
    /**
     * The update interval of tracking, indicating how often the GUI will refresh.
     */
    private static final long UPDATE_TIMEOUT = 1000L;
    /**
     * The current state of the currently ongoing fitness activity.
     */
    private OngoingActivityState state;
    /**
     * The last activity type that was used.
     */
    private int mActivityType;
    /**
     * Whether tracking has already been started by a start command.
     */
    private boolean isTracking;

    /**
     * Whether the native GPS provider has been used yet.
     * This observer is used in order to provide a native
     * callback in addition to the fused one. When both exist,
     * the fused one will be discarded.
     */
    private boolean ignoreFusedGps;
    /**
     * A simple step detector working on accelerometer events,
     * used when no step sensor is available.
     */
    private StepDetector simpleStepDetector;

    private SensorManager mSensorManager;
    //The sensor that is returning the current step value since the last reset (or boot).
    private Sensor mStepCounter = null;
    //The sensor that is emitting events for each step.
    private Sensor mStepDetectorSensor = null;
    //The sensor that may be used by the step detector to detect steps.
    private Sensor mAccelerometerSensor = null;
    /**
     * The speaker responsible for voice outputs.
     */
    private FitnessActivitySpeaker speaker;
    /**
     * Whether the connected location service client receives location updates or not.
     */
    private boolean isLocationTracking;
    /**
     * The time that has to elapse between a write cycle for the cached fitness activity.
     */
    private static final long STORE_ACTIVITY_TIMEOUT = 1000L * 10L; //10 seconds
    /**
     * The initial time that has to pass before caching the first waypoint.
     * We don't want to start caching right away.
     */
    private static final long STORE_ACTIVITY_INITIAL_TIMEOUT = 1000L * 3L;
    /**
     * The time that has to pass in order to autopause the tracking.
     * The time differs depending on the activity type.
     */
    private static final long AUTOPAUSE_TIMEOUT_FAST = 1000L * 24L;
    private static final long AUTOPAUSE_TIMEOUT_SLOW = 1000L * 32L;
    /**
     * The utility that currently represents the ongoing fitness activity.
     */
    private ProgressFitnessActivity progressFitnessActivity;

    /**
     * How much of a velocity increase over the previous point is applied.
     */
    private static final float GPS_VELOCITY_ADJUST_FACTOR = 0.5f;

    /**
     * The last location that was discarded because it was too close to the previous point.
     */
    private TrackedPoint lastDiscardedPoint;

    /**
     * The handler be used to call the runnable in regular intervals.
     */
    private final Handler updateHandler = new Handler();
    /**
     * This runnable returns some statistical data to the user interface in regular intervals.
     * It also provides a timeout mechanism that checks for automatic pauses.
     */
    private Runnable updateRunnable;
    /**
     * A fused location provider client is able to use fused GPS data, and uses the GMS API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * A location manager is responsible for native unfused GPS data.
     */
    private LocationManager mLocationManager;
    /**
     * The callback object which is called when we receive a new GPS location while recording.
     */
    private LocationCallback mLocationCallback = new NourishLocationCallback();

    /**
     * The current heart rate of the user, if provided.
     */
    private int mLastHeartRate;

    /**
     * The last value reported by the step counter sensor.
     */
    private int lastStepCount;
    /**
     * The number of steps when the last location was stored.
     */
    private int locationLastStepCount;
    /**
     * Whether we have already received step information.
     */
    private boolean hasStepInformation;
    /**
     * Whether there is any altitude information for this activity.
     */
    private boolean hasAltitudeInformation;
    /**
     * The time that the last cache operation has been performed.
     */
    private long lastCacheTime;
    /**
     * How long fused locations are ignored after a native GPS location
     * has been received (see {@link #lastGpsProviderLocationReceived}).
     */
    private static final long GPS_PROVIDER_TIMEOUT = 1000L * 30L;
    /**
     * The time in milliseconds when the last GPS update time has been received
     * by the native one (from {@link #mNativeLocationCallback}.
     */
    private long lastGpsProviderLocationReceived;
    /**
     * The minimum time in milliseconds between two location information requests.
     */
    private static final long LOCATION_INFORMATON_TIMEOUT = DateFormatOperation.MINUTE_IN_MILLIS;
    /**
     * The time in milliseconds when the last location information update has been requested.
     */
    private long lastLocationInformationRequest;
    /**
     * The callback object which is called when we receive a native GPS location.
     * While native locations arrive, fused locations are discarded.
     */
    private LocationListener mNativeLocationCallback = new NourishNativeLocationCallback();

    /**
     * This broadcast receiver can stop the service by a user request.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        // stopSelf leads to onDestroy, which releases sensors, location updates, receivers and the
        // voice.
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "The user stopped tracking.");
            stopTracking();
            stopSelf();
        }
    };

    /**
     * This broadcast receiver can pause the service by a user request.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "The user paused tracking.");
            pauseTracking();
        }
    };

    /**
     * This broadcast receiver can resume the service by a user request.
     */
    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "The user resumed tracking.");
            resumeTracking();
        }
    };

    /**
     * This broadcast receiver passes location information (like the country, the city etc.)
     * to the service.
     */
    private BroadcastReceiver locationInformationReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Received location information.");
            handleLocationInformation(intent);
        }
    };

    private BroadcastReceiver heartRateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra sets the heart rate to 0.
            int hr = intent.getIntExtra("data", 0);
            Log.d(TAG, "Got heart rate: " + hr);
            mLastHeartRate = hr;
        }
    };

    private BroadcastReceiver voiceReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "User requested voice feedback.");
            // Voice feedback is given only while an activity exists.
            if (progressFitnessActivity != null) {
                speaker.summarizeOngoingActivity(progressFitnessActivity, true);
            }
        }
    };

    /**
     * Logs a debug location.
     * @param forcePoint Whether to force it or not.
     */
    private void logDebugLocation(Location location, boolean forcePoint) {
    }

    /**
     * Translates a GPS location to our {@link TrackedPoint} representation.
     */
    private TrackedPoint getTrackedPoint(Location location) {
        // Requires progressFitnessActivity to be set, since the velocity ramp reads its last
        // point.
        TrackedPoint point = new TrackedPoint();
        point.setLatitude(location.getLatitude());
        point.setLongitude(location.getLongitude());
        point.setRecordingTime(location.getTime());
        // Altitude is truncated toward zero to whole meters, e.g. 12.9 becomes 12.
        point.setAltitude((int)location.getAltitude());
        point.setAccuracy(location.getAccuracy());
        point.setBearing(location.getBearing());
        // Uses the last heart rate broadcast, which is 0 until one arrives.
        point.setHeartRate(mLastHeartRate);

        double velocity = location.getSpeed();
        if (progressFitnessActivity.getLastPoint() != null && velocity > progressFitnessActivity.getLastPoint().getVelocity()) {
            //Apply the ramp.
            double perceivedVelocity = progressFitnessActivity.getLastPoint().getVelocity();
            // Only speed increases are damped: the stored value moves halfway from the previous
            // point's speed toward the reported one. Example: previous 2.0 m/s, reported 4.0 m/s,
            // stored 2.0 + 0.5 × 2.0 = 3.0 m/s. Decreases are stored as reported.
            velocity = perceivedVelocity + GPS_VELOCITY_ADJUST_FACTOR * (velocity - perceivedVelocity);
        }
        point.setVelocity(velocity);
        return point;
    }

    /**
     * Returns the timeout for auto-pause, depending on
     * the current activity.
     */
    private long getAutopauseTimeout() {
        // Types 0 and 1 use the 24 s timeout; all others use 32 s.
        return (mActivityType == 0 || mActivityType == 1) ?
                AUTOPAUSE_TIMEOUT_FAST :
                AUTOPAUSE_TIMEOUT_SLOW;
    }

    /**
     * Inserts a point into the database.
     * If there have already been steps since the last location update,
     * the points should contain them as well.
     * @param point The point.
     * @param steps The number of steps recorded between the this point
     *              and the previous point.
     */
    public void insertPoint(TrackedPoint point, int steps) {
        TrackingLocationModel model= new TrackingLocationModel(
                point.getAccuracy(),
                point.getAltitude(),
                point.getVelocity(),
                point.getLatitude(),
                point.getLongitude(),
                point.getRecordingTime(),
                steps,
                progressFitnessActivity.getStartTime());
        model.save();
    }

    /**
     * Get the voice output interval in meters
     */
    private long getVoiceOutputInterval(){
        return NourishPreferences.isImperialSystemActivated(getApplicationContext()) ? voice_output_interval_imperial : voice_output_interval;
    }

    /**
     * Logs an event.
     * @param eventName The event name.
     */
    private void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    private void logEvent(String eventName, Bundle args) {
    }

    /**
     * Restores a previously stored ongoing fitness activity.
     */
    private void restoreActivity() {
    }

    /**
     * Processes the received location information.
     */
    private void handleLocationInformation(Intent intent) {
        int activityId = intent.getIntExtra("activityid", 0);
        // Geocoding for the ongoing activity is requested with id -1 (see
        // requestLocationInformationIfRequired). A reply carrying any other id, or none (default
        // 0), is ignored.
        if (activityId != -1) {
            return;
        }

        progressFitnessActivity.setCountryCode(intent.getStringExtra("country"));
        progressFitnessActivity.setCity(intent.getStringExtra("city"));
        progressFitnessActivity.setLocalizedCity(intent.getStringExtra("citylocal"));
        StringBuilder sb = new StringBuilder();
        sb.append("Activity is being performed in ");
        sb.append(progressFitnessActivity.getCity());
        sb.append(", ");
        sb.append(progressFitnessActivity.getCountryCode());

        Log.d(TAG, intent.toString());
    }

    /**
     * Processes the received location update.
     * @return Whether the location has been honored (and was not discarded).
     */
    private boolean handleNewLocation(Location location) {
        Log.d(TAG, "Received location: " + location.toString());

        // This flag reflects only the latest fix; a reading of exactly 0 m clears it.
        hasAltitudeInformation = location.getAltitude() != 0;

        // The native timestamp is refreshed before any other filter runs. Native fixes that are
        // later discarded therefore still keep fused fixes suppressed.
        if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            lastGpsProviderLocationReceived = System.currentTimeMillis();
            if (!ignoreFusedGps) {
                Log.d(TAG, "Turning off fused location support.");
            }
            //The provided location client is unreliable. Our native location gets priority.
            ignoreFusedGps = true;
        } else {
            // Fused fixes are dropped only while the last native fix is under 30 s old, even
            // though ignoreFusedGps stays true afterwards. Example: native at t=0 s, fused at t=29
            // s dropped, fused at t=31 s accepted.
            if (ignoreFusedGps && location.getProvider().equalsIgnoreCase(LocationManager.FUSED_PROVIDER)) {
                //Let's check if the last one is less than 30 seconds ago.
                if (System.currentTimeMillis() - lastGpsProviderLocationReceived < GPS_PROVIDER_TIMEOUT) {
                    Log.d(TAG, "Discarding point because it is fused, but native works.");
                    return false;
                }
            }
        }


        // After stopTracking has set a stop time, late callbacks cannot add points.
        if (progressFitnessActivity.getStopTime() > 0) {
            Log.d(TAG, "Discarding point because the activity is already over.");
            return false;
        }

        Pause pause = progressFitnessActivity.getLastPause();
        // Movement ends only an auto-pause. During a manual pause, every location is dropped until
        // resumeTracking is called.
        boolean autoResume = progressFitnessActivity.isPaused() && pause != null && pause.isAutoPause();
        if (progressFitnessActivity.isPaused() && !autoResume) {
            return false;
        }

        // Accuracy is a radius in meters, so larger is worse; exactly 28.0 is rejected.
        if (location.getAccuracy() >= GPS_MIN_ACCURACY) {
            Log.d(TAG, "Discarding location because it is not accurate enough.");
            return false;
        }

        TrackedPoint lastPoint = progressFitnessActivity.getLastPoint();
        // Equal timestamps are rejected too, which drops a fix delivered twice.
        if (lastPoint != null && location.getTime() <= lastPoint.getRecordingTime()) {
            Log.d(TAG, "Discarding location because it is older than the previous one.");
            return false;
        }

        float distance = 0f;

        if (lastPoint != null) {
            float[] distanceResults = new float[1];
            Location.distanceBetween(
                    lastPoint.getLatitude(),
                    lastPoint.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude(),
                    distanceResults
            );
            distance = distanceResults[0];
            Log.d(TAG, "Distance since last point: " + NumberFormat.getIntegerInstance().format(distance) + " meters.");
        }

        // Fixes closer than 13 m to the last added point are not added. The newest one is
        // remembered so stopTracking can still append the final short stretch. Distance is always
        // measured from the last added point, so slow movement is added once it totals 13 m.
        if (lastPoint != null && distance < GPS_UPDATE_DISTANCE) {
            Log.d(TAG, "Discarding location because the distance is insufficient.");
            lastDiscardedPoint = getTrackedPoint(location);
            return false;
        }

        // Jumps over 100 km are dropped without touching lastDiscardedPoint.
        if (lastPoint != null && distance > 100000f) {
            Log.d(TAG, "Discarding location because the distance is too big.");
            return false;
        }

        // Replacement needs at least two points, so the first point always survives. Recency
        // compares the fix time with the wall clock. Example: previous accuracy 25 m, new 12 m: 25
        // > 12 + 10, so the previous point is removed and this one takes its place. With a new
        // accuracy of 16 m, the previous point stays.
        if (progressFitnessActivity.getPoints().size() > 1) {
            //A recent, clearly less accurate previous point is replaced by this one.
            if (lastPoint != null && lastPoint.getRecordingTime() >= System.currentTimeMillis() - REPLACE_GPS_RECENCY) {
                if (lastPoint.getAccuracy() > location.getAccuracy() + MINIMUM_ACCURACY_DIFFERENCE) {
                    //We take the current point, overwrite the last one.
                    progressFitnessActivity.getPoints().remove(progressFitnessActivity.getPoints().size() - 1);
                    Log.d(TAG, "Removing previous point because we we have better accuracy.");
                }
            }
        }

        TrackedPoint point = getTrackedPoint(location);
        // A newly added point covers the distance, so there is no pending short stretch.
        lastDiscardedPoint = null;
        progressFitnessActivity.addPoint(point);

        // Points are persisted only when the step total has changed. The first store uses the
        // whole total, and later stores use the steps gained since the last stored point. Example:
        // a total of 40 at the first store is saved with 40; a later point at 55 is saved with 15.
        // While the total is still 0, this branch runs for every accepted point and saves each one
        // with 0 steps.
        if (locationLastStepCount == 0) {
            //It's the first entry.
            locationLastStepCount = progressFitnessActivity.getSteps();
            insertPoint(point, locationLastStepCount);
        }

        if (progressFitnessActivity.getSteps() - locationLastStepCount > 0) {
            insertPoint(point, progressFitnessActivity.getSteps() - locationLastStepCount);
            locationLastStepCount = progressFitnessActivity.getSteps();
        }

        // Resuming after the point is added closes the auto-pause at the current time.
        if (autoResume) {
            Log.d(TAG, "Resuming tracking after the activity was autopaused.");
            resumeTracking();
        }

        requestLocationInformationIfRequired();
        recalculateActivity();
        updateNotification();
        // The full point list travels with every accepted location, so this extra grows with the
        // activity.
        Intent intent = new Intent("com.dorvino.nourish.INTENT_UPDATE_MAP");
        intent.putExtra("points_list", (Serializable) progressFitnessActivity.getPoints());
        sendBroadcast(intent);
        return true;
    }

    /**
     * Requests location information about the current location if required;
     */
    private void requestLocationInformationIfRequired() {
        // Geocoding is requested until both country and city are known, at most once per minute.
        if (progressFitnessActivity.getCountryCode() != null &&
                progressFitnessActivity.getCity() != null) {
            //We already have one.
            return;
        }

        if (lastLocationInformationRequest + LOCATION_INFORMATON_TIMEOUT > System.currentTimeMillis()) {
            Log.d(TAG, "Skipping location info request, because there was one recently.");
            return;
        }

        TrackedPoint lastPoint = progressFitnessActivity.getLastPoint();

        if (lastPoint == null) {
            //No chance.
            return;
        }

        Log.d(TAG, "Requesting location information.");
        // The timestamp is set before the request, so a geocode that never answers is retried only
        // after 60 s.
        lastLocationInformationRequest = System.currentTimeMillis();
        GeocoderIntentService.startGeocoding(this, lastPoint.getLatitude(), lastPoint.getLongitude(), -1);
    }

    /**
     * Records the time of the last cache operation for the ongoing activity.
     */
    private void cacheCompleteActivity() {
        if (progressFitnessActivity == null) {
            return;
        }
        lastCacheTime = System.currentTimeMillis();
    }

    /**
     * This method is repeatedly called once a tracking activity is running.
     */
    private void runRecurringUpdates() {

        //This method is usually invoked once per second
        //(see UPDATE_TIMEOUT).
        if (progressFitnessActivity == null) {
            return;
        }

        // Once stopped, no more auto-pause checks, notifications, broadcasts or voice output
        // happen.
        if (progressFitnessActivity.getStopTime() > 0) {
            //Nothing else to do.
            return;
        }

        // Auto-pause is checked before recalculating, so this tick's statistics and notification
        // already see a new pause.
        triggerAutopause();
        recalculateActivity();
        updateNotification();

        sendBroadcast(progressFitnessActivity.toIntent());

        // Example with the metric interval: next at 500 m and distance 520 m gives an announcement
        // and a next of 1000 m. If distance jumped to 1200 m, 1000 would still be passed, so the
        // check below moves the next to 1700 m.
        if (progressFitnessActivity.getNextVoiceOutputDistance() <= progressFitnessActivity.getDistance()) {
            progressFitnessActivity.setNextVoiceOutputDistance(progressFitnessActivity.getNextVoiceOutputDistance() + getVoiceOutputInterval());

            speaker.summarizeOngoingActivity(progressFitnessActivity);

            if (progressFitnessActivity.getNextVoiceOutputDistance() <= progressFitnessActivity.getDistance()) {
                //This shouldn't usually happen, but might in rare circumstances.
                progressFitnessActivity.setNextVoiceOutputDistance(progressFitnessActivity.getDistance() + getVoiceOutputInterval());
            }

            Log.d(TAG, "Playing voice updates. Next update at " + (int)progressFitnessActivity.getNextVoiceOutputDistance() + " meters.");
        }

        speakGoalIfRequired(getApplicationContext());

        // Despite their names, both values are deadlines. Caching runs once it is more than 10 s
        // since the last cache and more than 3 s since the start. lastCacheTime starts at 0, so
        // the first cache waits only on the start delay.
        long nextCacheDue = lastCacheTime + STORE_ACTIVITY_TIMEOUT;
        long initialCacheDue = progressFitnessActivity.getStartTime() + STORE_ACTIVITY_INITIAL_TIMEOUT;

        if (nextCacheDue < System.currentTimeMillis() && initialCacheDue < System.currentTimeMillis()) {
            cacheCompleteActivity();
        }
    }

    /**
     * Checks if the goal has been reached, and if yes, calls the speaker.
     */
    private void speakGoalIfRequired(Context context) {

        if (progressFitnessActivity == null) {
            return;
        }

        int goalType = NourishPreferences.getActivityGoalType(context);
        int goalValue = (int) NourishPreferences.getActivityGoalValue(context);

        if (goalType == -1) {
            return;
        }

        if (goalValue <= 0) {
            return;
        }

        if (!TempConstant.is_voice_output_activated) {
            return;
        }

        int goalProgressPercentage = ActivityGoalUtil.getActivityGoalProgress(goalType, goalValue, progressFitnessActivity);
        Log.d(TAG, "Goal progress: " + goalProgressPercentage + "%. Next announcement at " + progressFitnessActivity.getNextVoiceOutputGoal() + "%.");

        // Milestones are 25, 50, 75 and 100 %. After 100 is announced the next value becomes 125,
        // which stops further announcements. Only one milestone is announced per tick. Example: a
        // jump from 10 % to 60 % announces 60 and sets the next to 50, so the following tick
        // announces again and moves on to 75.
        if (goalProgressPercentage >= progressFitnessActivity.getNextVoiceOutputGoal() && progressFitnessActivity.getNextVoiceOutputGoal() <= 100) {
            //Announce & increase.
            speaker.announceGoalMilestone(goalProgressPercentage);
            int nextGoal = progressFitnessActivity.getNextVoiceOutputGoal() + 25;
            Log.d(TAG, "Setting next goal to " + nextGoal + "%.");
            progressFitnessActivity.setNextVoiceOutputGoal(nextGoal);
        }
    }

    /**
     * Triggers an auto-pause if required.
     * This occurs when the user seems to have stopped moving for a longer time.
     */
    private void triggerAutopause() {
        // More than three points are required, so an activity with few or no fixes never
        // auto-pauses.
        if (
                progressFitnessActivity != null &&
                        progressFitnessActivity.getPoints().size() > 3 &&
                        !progressFitnessActivity.isPaused()
                ) {
            //If it is already paused, there's no reason to check.

            TrackedPoint lastTrackedPoint = progressFitnessActivity.getLastPoint();
            if (lastTrackedPoint != null) {
                //Let's check for the last time we received a location update.
                long lastLocationUpdateTime = lastTrackedPoint.getRecordingTime();
                //... and also consider the end time of the last pause.
                long lastPauseEndTime = progressFitnessActivity.getLastPause() == null ? 0 : progressFitnessActivity.getLastPause().getEndTime();
                //And then, let's check which one was later.
                long lastTime = Math.max(lastLocationUpdateTime, lastPauseEndTime);

                if (System.currentTimeMillis() - lastTime > getAutopauseTimeout()) {
                    //The user seems not to be moving.
                    Pause pause = Pause.getStartedAutoPause();
                    // The pause is backdated to the later of the last fix and the last pause end.
                    // The idle wait before detection therefore counts as paused time.
                    pause.setStartTime(lastTime);

                    progressFitnessActivity.setPaused(true);
                    progressFitnessActivity.addPause(pause);
                    state.setState(2); //paused
                    speaker.announceTrackingPause();
                }
            }
        }
    }

    /**
     * Recalculates the current activity statistics.
     */
    private void recalculateActivity() {
        progressFitnessActivity.recalculate(getApplicationContext());
    }

    /**
     * Registers the broadcast receivers, starts the recurring updates and picks the step sensor.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        state = new OngoingActivityState(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        speaker = new FitnessActivitySpeaker(this);

        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction("com.dorvino.nourish.INTENT_LOCATION_SERVICE_STOP");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching these receivers.
        ContextCompat.registerReceiver(this, stopReceiver, stopFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter pauseFilter = new IntentFilter();
        pauseFilter.addAction("com.dorvino.nourish.INTENT_LOCATION_SERVICE_PAUSE");
        ContextCompat.registerReceiver(this, pauseReceiver, pauseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter resumeFilter = new IntentFilter();
        resumeFilter.addAction("com.dorvino.nourish.INTENT_LOCATION_SERVICE_RESUME");
        ContextCompat.registerReceiver(this, resumeReceiver, resumeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter locationInformationFilter = new IntentFilter();
        locationInformationFilter.addAction("com.dorvino.nourish.INTENT_LOCATION_INFORMATION_READY");
        ContextCompat.registerReceiver(this, locationInformationReceiver, locationInformationFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter heartRateFilter = new IntentFilter();
        heartRateFilter.addAction("com.dorvino.nourish.INTENT_BLUETOOTH_HEART_RATE_DATA_AVAILABLE");
        ContextCompat.registerReceiver(this, heartRateReceiver, heartRateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter voiceFilter = new IntentFilter();
        voiceFilter.addAction("com.dorvino.nourish.INTENT_TRACKING_START_VOICE_FEEDBACK");
        ContextCompat.registerReceiver(this, voiceReceiver, voiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        updateRunnable = new Runnable() {
            @Override
            public void run() {
                runRecurringUpdates();
                updateHandler.postDelayed(this, UPDATE_TIMEOUT);
            }
        };
        // The runnable reschedules itself every second until onDestroy removes it. It starts
        // before any activity exists and returns early until onStartCommand creates one.
        updateHandler.post(updateRunnable);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            //Let's get the preferred step detection mechanism.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER))
            {
                mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            } else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)){
                mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            } else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)){
                mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
        stopStepUpdates();
        updateHandler.removeCallbacks(updateRunnable);
        // unregisterReceiver is overridden below to log failures instead of throwing, so one
        // failing call does not skip the remaining ones.
        unregisterReceiver(stopReceiver);
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(locationInformationReceiver);
        unregisterReceiver(heartRateReceiver);
        unregisterReceiver(voiceReceiver);
        unregisterReceiver(resumeReceiver);
        speaker.shutdown();
    }

    /**
     * Starts location updates.
     */
    private void startLocationUpdates() {
        // Both fine and coarse permissions are required (see hasLocationPermission).
        if (!hasLocationPermission()) {
            Log.d(TAG, "Cannot start location updates: permission denied.");
            return;
        }

        // This guard keeps a restore that calls startLocationUpdates again from registering the
        // callbacks twice.
        if (isLocationTracking) {
            return;
        }

        Log.d(TAG, "Starting location updates.");
        isLocationTracking = true;

        Looper looper = Looper.getMainLooper();
        if (ActivityCompat.checkSelfPermission(TrackingService.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TrackingService.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        // Both providers deliver on the main looper. The update handler, created on the main
        // thread in onCreate, runs there too, so location handling and recurring updates never
        // interleave.
        mFusedLocationClient.requestLocationUpdates(
                getLocationRequest(),
                mLocationCallback,
                looper
        );

        // The native request filters out movements under 13 m at the source. The fused request
        // uses a displacement of 0, so fused fixes are filtered only in handleNewLocation.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, GPS_UPDATE_DISTANCE, mNativeLocationCallback, looper);
    }

    /**
     * Starts step updates.
     */
    private void startStepUpdates() {
        //In most cases certainly the step sensors are preferable, but either of them
        //will be able to provide us a step detector (even if it's the accelerometer).
        if (mSensorManager != null && mStepCounter != null) {
            mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_FASTEST);
            return;
        }

        if (mSensorManager != null && mStepDetectorSensor != null) {
            mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            return;
        }

        if (mSensorManager != null && mAccelerometerSensor != null) {
           //We need to register a listener for the simple step detector that works on every device with an accelerometer.
           simpleStepDetector = new StepDetector();
           simpleStepDetector.registerListener(this);

           mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Stops location updates.
     */
    private void stopLocationUpdates() {
        if (!hasLocationPermission()) {
            Log.d(TAG, "Cannot stop location updates: permission denied.");
            return;
        }

        Log.d(TAG, "Stopping location updates.");
        isLocationTracking = false;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mLocationManager.removeUpdates(mNativeLocationCallback);
    }

    /**
     * Stops step updates.
     */
    private void stopStepUpdates() {
        if (mSensorManager != null && mStepCounter != null) {
            mSensorManager.unregisterListener(this, mStepCounter);
            return;
        }

        if (mSensorManager != null && mStepDetectorSensor != null) {
            mSensorManager.unregisterListener(this, mStepDetectorSensor);
            return;
        }

        if (mSensorManager != null && mAccelerometerSensor != null) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
        }
    }

    /**
     * Starts tracking by starting this service.
     * @param context The application context.
     * @param activityType The sport activity type.
     */
    public static void startTracking(Context context, int activityType) {

        Intent intent = new Intent(context, TrackingService.class);
        intent.putExtra("activity_type", activityType);
        Log.i(TAG, "Tracking start requested for activity " + activityType);

        // On Android 8.0 and later the service is started as a foreground service and must call
        // startForeground. updateNotification does that with a fixed notification id, so each call
        // replaces the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Starting from Android 8.0, we need to start it as a foreground service.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Pauses the tracking.
     * The next update will be the first one after this pause.
     */
    private void pauseTracking() {
        // A manual pause is created with Pause.getStarted rather than as an auto-pause, so
        // handleNewLocation will not resume it on movement.
        progressFitnessActivity.setPaused(true);
        progressFitnessActivity.addPause(Pause.getStarted());
        state.setState(2); //paused
        speaker.announceTrackingPause();
        logEvent("activity_paused");
    }

    /**
     * Resumes the tracking.
     */
    private void resumeTracking() {
        // Resuming closes the open pause at the current time. If the last pause already has an end
        // time, it is reported to Crashlytics and left unchanged.
        state.setState(1); //tracking
        progressFitnessActivity.setPaused(false);
        speaker.announceTrackingResumed();
        logEvent("activity_resumed");

        //Check availability of last pause. It should usually be here because we just resumed it.
        List<Pause> pauses = progressFitnessActivity.getPauses();
        if (pauses.size() > 0) {
            Pause lastPause = pauses.get(pauses.size() - 1);
            if (lastPause.getEndTime() > 0) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Pause was already ended."));
                Log.w(TAG, "The pause was already ended.");
            } else {
                //This is simply finishing the pause.
                lastPause.setEndTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Does the exact opposite of {@link #startTracking(Context, int)}.
     */
    private void stopTracking() {
        // The stop time is set first. From here on, handleNewLocation and runRecurringUpdates
        // ignore further data.
        progressFitnessActivity.setStopTime(System.currentTimeMillis());

        if (lastDiscardedPoint != null && !progressFitnessActivity.isPaused()) {
            //Let's still add the discarded point before finishing the activity, provided it's not paused.
            Log.d(TAG, "Adding the last discarded point. Gained " + (progressFitnessActivity.getLastPoint() == null ? 0 : (int)lastDiscardedPoint.distanceTo(progressFitnessActivity.getLastPoint())) + " meters.");
            // The last discarded point is appended directly to the list rather than through
            // addPoint.
            progressFitnessActivity.getPoints().add(lastDiscardedPoint);
        }

        // An open pause is closed at the stop time, so the paused span ends exactly when the
        // activity does.
        if (progressFitnessActivity.isPaused()) {
            progressFitnessActivity.setPaused(false);
            Pause pause = progressFitnessActivity.getLastPause();
            if (pause != null) {
                pause.setEndTime(progressFitnessActivity.getStopTime());
            }
        }

        // Elevations are smoothed before recalculation so the final statistics use the smoothed
        // values.
        OngoingFitnessActivityUtil.smoothenElevations(progressFitnessActivity);
        recalculateActivity();

        speaker.announceTrackingCompleted();

        // Only location updates are stopped here. Step updates stop in onDestroy, which follows
        // stopSelf in stopReceiver.
        stopLocationUpdates();
        state.setState(0); //non-existent


        ActivityCategoryConverter converter = new ActivityCategoryConverter();
        ActivityCategory activityCategory = converter.convert(getApplicationContext(), progressFitnessActivity);
        // The id returned by this update is the one passed to the results receiver below.
        long activityId = TrackingActivtyEntity.updateTrackingActivtyEntity(activityCategory, NourishPreferences.getUserId(this), getApplicationContext());
        activityCategory.setId(activityId);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        if (firebaseAnalytics !=null) {
            NourishEvent.getInstance().LiveTrackingFinish(
                    firebaseAnalytics,
                    NourishPreferences.getUserId(getApplicationContext()),
                    activityCategory.getTitle(),
                    Utils.getDeviceName(),
                    DateFormatOperation.getDateTime(activityCategory.getStartTime(), DateFormatOperation.DATE_FORMAT_STANDARD),
                    activityCategory.getFormattedDuration()
            );
        }
        Intent i = new Intent(getApplicationContext(), LaunchResultsReceiver.class);
        i.setAction("com.dorvino.nourish.INTENT_ACTIVITY_COMPLETED");
        i.putExtra("activity_id", activityId);
        sendBroadcast(i);
        sendBroadcast(new Intent("com.dorvino.nourish.INTENT_RESET_UI"));
    }

    /*
     * Android specific methods.
     */

    /**
     * Define the criteria how to request a location.
     */
    private LocationRequest getLocationRequest() {
        LocationRequest request = LocationRequest.create();

        //How frequently should locations be sent?
        request.setInterval(GPS_UPDATE_INTERVAL);
        request.setSmallestDisplacement(0);

        //Use high accuracy.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return request;
    }

    /**
     * Updates the notification which is shown on tracking start.
     */
    private void updateNotification() {
        //Sends a new notification to the service (thus, updating it).
        startForeground(379, NourishNotificationManager.createTrackingNotification(this, progressFitnessActivity).build());
    }

    /**
     * Checks if the location permission has been granted.
     * @return Whether the permission has been granted or not.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent means the system restarted the service after killing it (START_STICKY).
        // The activity type falls back to 0 and the start announcement is skipped.
        if (intent == null) {
            Log.d(TAG, "The TrackingService is restarted after being killed previously.");
        } else {
            // A repeated start command only republishes the current state; it neither resets the
            // activity nor re-registers sensors.
            if (isTracking) {
                Log.i(TAG, "Ignoring start command. (Tracking in progress.)");
                if (progressFitnessActivity != null && progressFitnessActivity.isPaused()) {
                    state.setState(2); //paused
                } else {
                    state.setState(1); //tracking
                }

                return START_STICKY;
            }

            Log.d(TAG, "Got start command.");
        }

        logEvent("activity_started");
        state.setState(1); //tracking
        isTracking = true;

        if (intent != null) {
            mActivityType = intent.getIntExtra("activity_type", mActivityType);
        } else {
            mActivityType = 0;
        }

        // A fresh activity exists before restoreActivity runs. Points gathered before a restore
        // completes are appended to the restored one (see onOngoingFitnessActivityReady).
        progressFitnessActivity = new ProgressFitnessActivity();
        progressFitnessActivity.setActivityType(mActivityType);
        progressFitnessActivity.setStartTime(System.currentTimeMillis());

        restoreActivity();

        if (FitnessActivityUtil.isGpsTrackingEnabled(getApplicationContext(), mActivityType)) {
            startLocationUpdates();
        }

        if (FitnessActivityUtil.isStepTrackingEnabled(mActivityType)) {
            startStepUpdates();
        }

        //Set the next voice output distance according to the system of measurement.
        progressFitnessActivity.setNextVoiceOutputDistance(getVoiceOutputInterval());
        // Goal announcements start at 25 % and step by 25 in speakGoalIfRequired.
        progressFitnessActivity.setNextVoiceOutputGoal(25);

        if (intent != null) {
            //For new starts and not crash restorations.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The announcement runs 1 s later and is skipped once the duration exceeds 5
                    // s, for example after a restore has replaced the activity.
                    if (progressFitnessActivity.getDuration() <= 5000) {
                        //Only announce the start if the activity has just begun.
                        speaker.announceTrackingStart();
                    }
                }
            }, 1000);
        }

        return START_STICKY;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Any Throwable is caught and only logged.
        try {
            super.unregisterReceiver(receiver);
        }  catch (Throwable t) {
            Log.e(TAG, "Failed to unregister receiver.", t);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //If the activity is still running, cache it and schedule a restart of the service.
        if (progressFitnessActivity == null || progressFitnessActivity.getStopTime() != 0) {
            //The activity has already come to an end! Nothing to restore.
            return;
        }

        // The ongoing activity is cached before the restart is scheduled; finished or absent
        // activities return before this point.
        cacheCompleteActivity();

        Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
        restartIntent.putExtra("activity_type", progressFitnessActivity.getActivityType());
        restartIntent.setPackage(getPackageName());

        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every removal
        // and replaces its extras with the current activity type.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME does not wake the device, so the restart may be delayed until the
            // device is awake. It fires about 1 s after the task is removed.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Binding is not supported.");
    }

    class NourishLocationCallback extends LocationCallback {

        NourishLocationCallback() {
            super();
        }
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            if (!locationAvailability.isLocationAvailable()) {
                Log.w(TAG, "Location is not available!");
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the last location of a batch is handled.
            if (locationResult.getLastLocation() != null) {
                boolean isAccepted = handleNewLocation(locationResult.getLastLocation());
                logDebugLocation(locationResult.getLastLocation(), isAccepted);
            }
        }
    }

    class NourishNativeLocationCallback implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                boolean isAccepted = handleNewLocation(location);
                logDebugLocation(location, isAccepted);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    @Override
    public void onOngoingFitnessActivityReady(ProgressFitnessActivity restoredObject) {
        if (restoredObject == null) {
            //Unfortunately we cannot restore it.
            return;
        }

        Log.i(TAG, "Found restorable activity!");

        // Inactivity is measured from the last point, or from the start time if there are no
        // points. Twelve hours without either means the activity is not restored.
        long lastPointTime = restoredObject.getLastPoint() != null ? restoredObject.getLastPoint().getRecordingTime() : restoredObject.getStartTime();

        if (lastPointTime < System.currentTimeMillis() - (12L * DateFormatOperation.HOUR_IN_MILLIS)) {
            //No points in the last 12 hours means that the activity cannot be restored.
            Log.i(TAG, "Activity will not be restored. It's been inactive for too long.");
            return;
        }

        // Points recorded since this start are appended after the restored points, and the
        // restored object replaces the fresh one.
        List<TrackedPoint> existingPoints = progressFitnessActivity.getPoints();
        progressFitnessActivity = restoredObject;
        progressFitnessActivity.getPoints().addAll(existingPoints);

        mActivityType = progressFitnessActivity.getActivityType();
        if (progressFitnessActivity.isPaused()) {
            state.setState(2); //paused
        } else {
            state.setState(1); //tracking
        }

        //Just to be secure, let's start the required services again.
        if (FitnessActivityUtil.isGpsTrackingEnabled(getApplicationContext(), mActivityType)) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }

        if (FitnessActivityUtil.isStepTrackingEnabled(mActivityType)) {
            startStepUpdates();
        } else {
            stopStepUpdates();
        }

        logEvent("activity_restored");
        Log.i(TAG, "Restored activity.");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "change accuracy");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (progressFitnessActivity == null) {
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                //Let's let the step detector know about our accelerometer updates.
                //It will forward the steps to updateProgressActivitySteps(int)
                //which will automatically adjust the values of progressFitnessActivity.
                simpleStepDetector.updateAccel(event.timestamp, event.values[0], event.values[1], event.values[2]);
                break;
            }
            case Sensor.TYPE_STEP_COUNTER: {
                // The step counter reports a cumulative value, so the first reading is only a
                // baseline and later readings are turned into deltas. A first reading of 0 keeps
                // the service in this initialization branch until a nonzero value arrives.
                int stepCount = event.values.length > 0 ? (int)event.values[0] : 0;

                if (lastStepCount == 0) {
                    //This is the initialization step.
                    lastStepCount = stepCount;
                } else {
                    hasStepInformation = true;
                    // The baseline advances even while paused, and updateProgressActivitySteps
                    // drops paused deltas. Steps taken during a pause are lost, not carried over.
                    int stepHasChangedBy = stepCount - lastStepCount;
                    lastStepCount = stepCount;
                    updateProgressActivitySteps(stepHasChangedBy);
                }

                break;
            }
            case Sensor.TYPE_STEP_DETECTOR: {
                //It increases by one for each step that was taken.
                updateProgressActivitySteps(1);
                break;
            }
        }
    }

    /**
     * This is notified by the step detector when there is a step (recognized by the accelerometer).
     * @param timeNs The time of the event.
     */
    @Override
    public void step(long timeNs) {
        updateProgressActivitySteps(1);
    }

    /**
     * Registers steps that were taken.
     */
    private void updateProgressActivitySteps(int steps) {
        // Steps are dropped, not buffered, while paused.
        if (progressFitnessActivity.isPaused()) {
            //Steps are not counted while paused.
            return;
        }

        progressFitnessActivity.setSteps(progressFitnessActivity.getSteps() + steps);
    }
}
