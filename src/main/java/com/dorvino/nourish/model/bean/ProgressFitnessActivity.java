/*
 * Mutable record that the tracking code fills while an activity runs: points and pauses are
 * appended through addPoint and addPause, and the other fields through setters. Those calls leave
 * the statistic fields alone; they stay at their default zero until recalculate runs and then keep
 * that call's values. recalculate must therefore run after new points or pauses and before
 * toIntent or the statistic getters, or they report stale numbers. toIntent copies the statistics
 * and the newest point into a broadcast Intent.
 */
package com.dorvino.nourish.model.bean;

import android.content.Context;
import android.content.Intent;

import com.dorvino.nourish.utils.nourishcoin.OngoingFitnessActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the activity that TrackingService is recording: its points, pauses and steps, and the
 * statistics that recalculate derives from them. Times are in milliseconds, the distance in
 * meters and velocities in m/s.
 */
public class ProgressFitnessActivity implements Serializable {

    private int activityType;
    private long startTime;
    /**
     * 0 while the activity is running.
     */
    private long stopTime;
    /**
     * Set only through setPaused and never derived from the pause list, so it can disagree with
     * whether the last pause is open unless callers update both.
     */
    private boolean paused;
    private int steps;

    /**
     * Both lists are final and created with the object, so they are never null; their getters
     * return the live lists, and changes made through them reach the next recalculate.
     */
    private final ArrayList<TrackedPoint> points = new ArrayList<>();
    private final ArrayList<Pause> pauses = new ArrayList<>();

    private String city;
    private String localizedCity;
    private String countryCode;

    /**
     * Distance in meters at which the next voice summary is given.
     */
    private double nextVoiceOutputDistance;
    /**
     * Goal progress in percent at which the next goal milestone is announced.
     */
    private int nextVoiceOutputGoal;

    // Statistics, set by recalculate.
    private long duration;
    private long pauseDuration;
    private double distance;
    private double velocity;
    private double maximumVelocity;
    private int calories;
    private int elevationGain;
    private long currentPace;
    private long averagePace;

    public ProgressFitnessActivity() {
    }

    /**
     * Updates the statistics from the points and pauses recorded so far.
     */
    public void recalculate(Context context) {
        // Each statistic is delegated to OngoingFitnessActivityUtil, which is handed this object;
        // the results overwrite the previous values rather than adding to them.
        duration = OngoingFitnessActivityUtil.getCurrentDuration(this);
        pauseDuration = OngoingFitnessActivityUtil.getCurrentPauseDuration(this);
        distance = OngoingFitnessActivityUtil.getCurrentDistance(this);
        velocity = OngoingFitnessActivityUtil.getAverageVelocity(this);
        maximumVelocity = OngoingFitnessActivityUtil.getMaximumVelocity(this);
        elevationGain = OngoingFitnessActivityUtil.getElevationGain(this);
        currentPace = OngoingFitnessActivityUtil.getCurrentPace(this);
        averagePace = OngoingFitnessActivityUtil.getAveragePace(this);
        // Only the calorie computation takes the Context, so it is the only use of that parameter
        // here.
        calories = OngoingFitnessActivityUtil.getCalories(context, this);
    }

    /**
     * The current state as an INTENT_UPDATE_UI broadcast, with the extras the tracking screen
     * reads.
     */
    public Intent toIntent() {
        Intent intent = new Intent("com.dorvino.nourish.INTENT_UPDATE_UI");
        // Extras keep the Java type of their field: duration, pause time and paces go in as long,
        // distance and velocities as double, and calories, steps and elevation gain as int. A
        // receiver must read each with the matching getter, or Android returns the default it
        // passes instead.
        intent.putExtra("duration", duration);
        intent.putExtra("distance", distance);
        intent.putExtra("calories", calories);
        intent.putExtra("pause_time", pauseDuration);
        intent.putExtra("steps", steps);
        intent.putExtra("speed_max", maximumVelocity);
        intent.putExtra("speed_avg", velocity);
        // Current speed and altitude come from the newest point, not from recalculate; with no
        // points they fall back to 0, and the literals 0d and 0 keep the extras double and int in
        // both branches.
        TrackedPoint lastPoint = getLastPoint();
        intent.putExtra("speed", lastPoint == null ? 0d : lastPoint.getVelocity());
        intent.putExtra("altitude", lastPoint == null ? 0 : lastPoint.getAltitude());
        intent.putExtra("elevation_gain", elevationGain);
        intent.putExtra("pace_current", currentPace);
        intent.putExtra("pace_avg", averagePace);
        return intent;
    }

    public void addPoint(TrackedPoint point) {
        points.add(point);
    }

    /**
     * Returns null when there are no points.
     */
    public TrackedPoint getLastPoint() {
        // This is the newest point only because addPoint appends in call order; nothing sorts by
        // recording time.
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    public List<TrackedPoint> getPoints() {
        return points;
    }

    public void addPause(Pause pause) {
        pauses.add(pause);
    }

    /**
     * Returns null when there are no pauses.
     */
    public Pause getLastPause() {
        // The pause added most recently, since addPause appends; it may still be open.
        return pauses.isEmpty() ? null : pauses.get(pauses.size() - 1);
    }

    public List<Pause> getPauses() {
        return pauses;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocalizedCity() {
        return localizedCity;
    }

    public void setLocalizedCity(String localizedCity) {
        this.localizedCity = localizedCity;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getNextVoiceOutputDistance() {
        return nextVoiceOutputDistance;
    }

    public void setNextVoiceOutputDistance(double nextVoiceOutputDistance) {
        this.nextVoiceOutputDistance = nextVoiceOutputDistance;
    }

    public int getNextVoiceOutputGoal() {
        return nextVoiceOutputGoal;
    }

    public void setNextVoiceOutputGoal(int nextVoiceOutputGoal) {
        this.nextVoiceOutputGoal = nextVoiceOutputGoal;
    }

    /**
     * Duration and pause duration are milliseconds as of the last recalculate, and both read 0
     * before the first call.
     */
    public long getDuration() {
        return duration;
    }

    public long getPauseDuration() {
        return pauseDuration;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Average velocity in m/s.
     */
    public double getVelocity() {
        return velocity;
    }

    public double getMaximumVelocity() {
        return maximumVelocity;
    }

    public int getCalories() {
        return calories;
    }

    public int getElevationGain() {
        return elevationGain;
    }

    @Override
    public String toString() {
        // Prints the point count rather than the points to keep the text short, while pauses are
        // printed in full.
        return "ProgressFitnessActivity{" +
                "activityType=" + activityType +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", paused=" + paused +
                ", steps=" + steps +
                ", points=" + points.size() +
                ", pauses=" + pauses +
                ", city='" + city + '\'' +
                ", duration=" + duration +
                ", distance=" + distance +
                ", calories=" + calories +
                '}';
    }
}
