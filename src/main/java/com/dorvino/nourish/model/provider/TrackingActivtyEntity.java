/*
 * Stores a finished tracked activity for a user and rebuilds ActivityCategory objects from the
 * stored rows. updateTrackingActivtyEntity copies every value out of an ActivityCategory into a
 * row, reusing the row that has the same user and global id. toActivityCategory copies the stored
 * values back, one field at a time. getAllActivityAvailableForNourishCoin reads today's rows for
 * the current user and passes each of them through toActivityCategory. Each value written by the
 * first method is read back under the matching setter by the second, so a new column needs a line
 * in both.
 */
package com.dorvino.nourish.model.provider;

import android.content.Context;

import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.utils.NourishPreferences;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sugar ORM record for a finished tracked activity of a user, holding the values of its
 * ActivityCategory: duration and pause time in seconds, distance in meters, velocities in km/h,
 * and the per-point values as ";"-separated lists.
 */
public class TrackingActivtyEntity extends SugarRecord {
    private String userId;
    private String globalId;
    /**
     * Type code that toActivityCategory passes to ActivityCategory.getActivityCategoryFromType to
     * choose the kind of activity to rebuild.
     */
    private int type;
    /**
     * Epoch milliseconds. The daily query compares this value with today's midnight in the same
     * unit.
     */
    private long startTime;
    private int year;
    private int month;
    private float duration;
    private float pauseTime;
    private float distance;
    private float averageVelocity;
    private float maxVelocity;
    private int calories;
    private int weight;
    private int stepCount;
    private int elevationGain;
    private boolean gpsConnection;
    private String city;
    private String countryCode;
    private String localizedCity;
    /**
     * A single position for the whole activity, separate from the per-point lists below.
     */
    private double activityLatitude;
    private double activityLongitude;
    private String latitudes;
    private String longitudes;
    private String timestamps;
    private String altitudes;
    private String speedValues;
    private String heartRateValues;
    private String bearings;
    private String accuracies;

    public TrackingActivtyEntity() {
    }

    /**
     * Stores the activity for the user: the row with the same global id is overwritten, otherwise
     * a new row is added. Returns the id of the row.
     */
    public static long updateTrackingActivtyEntity(ActivityCategory activityCategory, String userId, Context context) {
        TrackingActivtyEntity entity = null;
        // An activity with no global id skips the lookup. Each save of such an activity therefore
        // adds a new row.
        if (activityCategory.getGlobalId() != null) {
            List<TrackingActivtyEntity> list = TrackingActivtyEntity.find(TrackingActivtyEntity.class,
                    "user_id = ? and global_id = ?", userId, activityCategory.getGlobalId());
            // If several rows match, only the first one returned is overwritten.
            if (list.size() > 0) {
                entity = list.get(0);
            }
        }
        if (entity == null) {
            entity = new TrackingActivtyEntity();
        }
        // Every column is overwritten, so values left null in the ActivityCategory replace the
        // stored ones.
        entity.userId = userId;
        entity.globalId = activityCategory.getGlobalId();
        entity.type = activityCategory.getType();
        entity.startTime = activityCategory.getStartTime();
        entity.year = activityCategory.getYear();
        entity.month = activityCategory.getMonth();
        entity.duration = activityCategory.getDuration();
        entity.pauseTime = activityCategory.getPauseTime();
        entity.distance = activityCategory.getDistance();
        entity.averageVelocity = activityCategory.getAverageVelocity();
        entity.maxVelocity = activityCategory.getMaxVelocity();
        entity.calories = activityCategory.getCalories();
        entity.weight = activityCategory.getWeight();
        entity.stepCount = activityCategory.getStepCount();
        entity.elevationGain = activityCategory.getElevationGainInMeter();
        entity.gpsConnection = activityCategory.isGpsConnection();
        entity.city = activityCategory.getCity();
        entity.countryCode = activityCategory.getCountryCode();
        entity.localizedCity = activityCategory.getLocalizedCity();
        entity.activityLatitude = activityCategory.getActivityLatitude();
        entity.activityLongitude = activityCategory.getActivityLongitude();
        entity.latitudes = activityCategory.getLatitude();
        entity.longitudes = activityCategory.getLongitude();
        entity.timestamps = activityCategory.getTimestamps();
        entity.altitudes = activityCategory.getAltitude();
        entity.speedValues = activityCategory.getSpeedValues();
        entity.heartRateValues = activityCategory.getHeartRateValues();
        entity.bearings = activityCategory.getBearing();
        entity.accuracies = activityCategory.getAccuracy();
        // Sugar inserts the row when it has no id yet and updates it otherwise. Either way, the
        // row id comes back.
        return entity.save();
    }

    /**
     * The current user's activities that started today, oldest first.
     */
    public static List<ActivityCategory> getAllActivityAvailableForNourishCoin(Context context) {
        // Local midnight of the current day. For example, at 15:40 the fields are reset to today
        // 00:00:00.000 in the device time zone.
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);

        // There is only a lower bound, so any row whose start time is later today, or later still,
        // is included too.
        List<TrackingActivtyEntity> entities = TrackingActivtyEntity.find(TrackingActivtyEntity.class,
                "user_id = ? and start_time >= ?",
                new String[]{NourishPreferences.getUserId(context), String.valueOf(startOfDay.getTimeInMillis())},
                null, "start_time ASC", null);

        List<ActivityCategory> activityCategories = new ArrayList<>();
        for (TrackingActivtyEntity entity : entities) {
            // Each row becomes a fresh ActivityCategory, and the list keeps the ascending
            // start-time order of the query.
            activityCategories.add(entity.toActivityCategory(context));
        }
        return activityCategories;
    }

    /**
     * A new ActivityCategory of this row's type, with the stored values and the row's id.
     */
    public ActivityCategory toActivityCategory(Context context) {
        // Only the type decides which object the factory returns. The stored values are then set
        // on it one by one.
        ActivityCategory activityCategory = ActivityCategory.getActivityCategoryFromType(context, type);
        // This is the Sugar row id, distinct from the server global id set on the next line.
        activityCategory.setId(getId());
        activityCategory.setGlobalId(globalId);
        activityCategory.setStartTime(startTime);
        activityCategory.setYear(year);
        activityCategory.setMonth(month);
        activityCategory.setDuration(duration);
        activityCategory.setPauseTime(pauseTime);
        activityCategory.setDistance(distance);
        activityCategory.setAverageVelocity(averageVelocity);
        activityCategory.setMaxVelocity(maxVelocity);
        activityCategory.setCalories(calories);
        activityCategory.setWeight(weight);
        activityCategory.setStepCount(stepCount);
        activityCategory.setElevationGainInMeter(elevationGain);
        activityCategory.setGpsConnection(gpsConnection);
        activityCategory.setCity(city);
        activityCategory.setCountryCode(countryCode);
        activityCategory.setLocalizedCity(localizedCity);
        activityCategory.setActivityLatitude(activityLatitude);
        activityCategory.setActivityLongitude(activityLongitude);
        activityCategory.setLatitude(latitudes);
        activityCategory.setLongitude(longitudes);
        activityCategory.setTimestamps(timestamps);
        activityCategory.setAltitude(altitudes);
        activityCategory.setSpeedValues(speedValues);
        activityCategory.setHeartRateValues(heartRateValues);
        activityCategory.setBearing(bearings);
        activityCategory.setAccuracy(accuracies);
        return activityCategory;
    }

    @Override
    public String toString() {
        // Only some of the stored fields are printed. The location fields and the per-point lists
        // are left out.
        return "TrackingActivtyEntity{" +
                "userId='" + userId + '\'' +
                ", globalId='" + globalId + '\'' +
                ", type=" + type +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", distance=" + distance +
                ", calories=" + calories +
                ", stepCount=" + stepCount +
                '}';
    }
}
