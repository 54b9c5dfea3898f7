/*
 * Copies a recorded fitness activity's measurements into an activity category record, converting
 * velocities from metres per second to km/h, dividing durations by 1000 and splitting the start
 * time into year and month. The one-object convert picks the category from the activity type, then
 * fills it through the two-object convert, which ends by flattening the tracked points into
 * parallel semicolon-terminated strings.
 */
package com.dorvino.nourish.utils.converter;

import android.content.Context;
import android.util.Log;

import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.ProgressFitnessActivity;
import com.dorvino.nourish.model.bean.TrackedPoint;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.NourishPreferences;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class ActivityCategoryConverter implements Converter<ProgressFitnessActivity, ActivityCategory> {
    @Override
    public ActivityCategory convert(Context context, ProgressFitnessActivity type) {
        // The category object is chosen by the activity type, then filled in place by the overload
        // below.
        ActivityCategory category = ActivityCategory.getActivityCategoryFromType(context, type.getActivityType());
        convert(context, type, category);
        Log.d("ActivityCategoryConvert", "activity category : " + (category == null ? "null" : category.getTitle()));
        return category;
    }

    @Override
    public void convert(Context context, ProgressFitnessActivity from, ActivityCategory to) {
        to.setType(from.getActivityType());
        to.setAverageVelocity((float) CalculationUtil.getKmhFromMps(from.getVelocity()));
        // Weight comes from the stored user preference rather than the activity, truncated to an
        // int.
        to.setWeight((int) NourishPreferences.getUserCurrentWeight(context));
        to.setCalories(from.getCalories());
        to.setMaxVelocity((float) CalculationUtil.getKmhFromMps(from.getMaximumVelocity()));
        // Divides by 1000, as with the pause time below, turning a millisecond duration into
        // seconds.
        to.setDuration(from.getDuration() / 1000);
        to.setDistance((float) from.getDistance());
        // GPS counts as connected only with more than two points, so a track of exactly two points
        // gives false.
        to.setGpsConnection(from.getPoints().size() > 2);
        to.setStartTime(from.getStartTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from.getStartTime());
        to.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so adding 1 stores January as 1.
        to.setMonth(calendar.get(Calendar.MONTH) + 1);
        to.setOperation(1);
        to.setLocalizedCity(from.getLocalizedCity());
        to.setCity(from.getCity());
        to.setCountryCode(from.getCountryCode());
        // Guards get(0) on an empty track; latitude and longitude are then left unset.
        if (!from.getPoints().isEmpty()) {
            to.setActivityLatitude(from.getPoints().get(0).getLatitude());
            to.setActivityLongitude(from.getPoints().get(0).getLongitude());
        }
        to.setPublicActivity(false);
        // A new random id is made on each call, so converting the same activity twice yields two
        // different ids.
        to.setGlobalId(UUID.randomUUID().toString());
        to.setElevationGainInMeter(from.getElevationGain());
        to.setPauseTime(from.getPauseDuration() / 1000);
        to.setStepCount(from.getSteps());
        convertTrackedPoints(from, to);
    }

    // Stores each point attribute as a semicolon-separated list.
    private void convertTrackedPoints(ProgressFitnessActivity from, ActivityCategory to) {
        StringBuilder latitudes = new StringBuilder();
        StringBuilder longitudes = new StringBuilder();
        StringBuilder timestamps = new StringBuilder();
        StringBuilder altitude = new StringBuilder();
        StringBuilder speed = new StringBuilder();
        StringBuilder heartRate = new StringBuilder();
        StringBuilder bearing = new StringBuilder();
        StringBuilder accuracy = new StringBuilder();
        boolean hasHeartRate = false;
        // Every builder gets one entry per point in the same order, so the i-th entry of each
        // string belongs to the same point; each entry, the last included, ends in ";", so two
        // points give "a;b;".
        for (TrackedPoint point : from.getPoints()) {
            latitudes.append(point.getLatitude()).append(";");
            longitudes.append(point.getLongitude()).append(";");
            timestamps.append(point.getRecordingTime()).append(";");
            altitude.append(point.getAltitude()).append(";");
            speed.append((float) CalculationUtil.getKmhFromMps(point.getVelocity())).append(";");
            heartRate.append(point.getHeartRate()).append(";");
            bearing.append(point.getBearing()).append(";");
            accuracy.append(point.getAccuracy()).append(";");
            if (point.getHeartRate() > 0) {
                hasHeartRate = true;
            }
        }
        to.setLatitude(latitudes.toString());
        to.setLongitude(longitudes.toString());
        to.setTimestamps(timestamps.toString());
        to.setAltitude(altitude.toString());
        to.setSpeedValues(speed.toString());
        to.setAccuracy(accuracy.toString());
        to.setBearing(bearing.toString());
        // The heart rate string is stored only if at least one point has a positive rate;
        // otherwise the field is left as it was.
        if (hasHeartRate) {
            to.setHeartRateValues(heartRate.toString());
        }
    }

    public List<ActivityCategory> convertAll(Context context, List<? extends ProgressFitnessActivity> types) {
        throw new RuntimeException("Not yet implemented.");
    }
}
