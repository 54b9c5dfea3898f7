/*
 * Abstract, serializable model of one recorded activity, holding its timing, distance, location,
 * sync, media and note fields, with subclasses supplying the type, the localized title and a MET
 * value. getActivityCategoryFromType turns a stored int type into the matching subclass, and the
 * static color and English title helpers key on the same ints. Average speed in km/h is derived
 * from duration in seconds and distance in metres, getMet reads that speed, and calculateCalories
 * multiplies the MET by weight and hours. calculateCalories and getAverageVelocityMph refresh the
 * speed first, while getAverageVelocity refreshes it only while the stored speed is 0.
 */
package com.dorvino.nourish.model.activitycategory;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TimeUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

public abstract class ActivityCategory implements Serializable {

    private int type, year, month, weight, stepCount, calories, icon, emoji, snapType, workoutId;
    /**
     * startTime is read as epoch milliseconds by getDate and getTime, which substitute the current
     * time when it is 0 or negative.
     */
    private long startTime, lastSyncAttempt, id, serverId, snapUpdated;
    /**
     * The conversions below treat duration as seconds and distance as metres; averageVelocity
     * holds km/h computed from those two by calculateAverageVelocity.
     */
    private float duration, distance, pauseTime, averageVelocity, maxVelocity;
    private String title, globalId, latitude, longitude, snapUrl, note;
    private String city, countryCode, localizedCity;
    /**
     * These doubles, not the latitude and longitude strings above, decide hasActivityLocation.
     */
    private double activityLatitude, activityLongitude;
    private String speedValues, heartRateValues, timestamps, altitude, accuracy, bearing;
    private boolean gpsConnection, publicActivity;

    private int elevationGain;

    private int operation;

    private float steps_per_second_threashold = 1.4f;
    private float steps_per_mile_threashold = 2000;
    private float steps_per_kilometer_threashold = 1250;

    /**
     * Built once in the constructor and shared by getKilometer and getMiles, so every distance
     * string has exactly two decimals.
     */
    private DecimalFormat format;

    /**
     * Requires both coordinates to be non-zero, so a point lying exactly on the equator or the
     * prime meridian reports no location.
     */
    public boolean hasActivityLocation() {
        return activityLatitude != 0 && activityLongitude != 0;
    }

    /**
     * Runs before any subclass constructor body, so getDuration and getDistance still return 0
     * here and the average speed starts at 0.
     */
    public ActivityCategory() {
        calculateAverageVelocity();
        activityLatitude = 0;
        activityLongitude = 0;
        // The string coordinates start as this fixed text instead of null, independent of the
        // double coordinates zeroed above.
        latitude = "0.0D";
        longitude = "0.0D";
        format = new DecimalFormat("0.00");
        // operation, emoji and snapType start at -1 instead of the int default 0.
        operation = -1;
        emoji = -1;
        snapType = -1;
    }

    /**
     * Derives km/h by first computing minutes per kilometre and then inverting it: 1800 s over
     * 5000 m gives 1800 / 60 / 5 = 6 min/km, and 60 / 6 = 10 km/h. The result is stored through
     * setAverageVelocity, overwriting any value set earlier.
     */
    private void calculateAverageVelocity() {

        // Zero duration or zero distance would divide by zero, so the speed is set to 0 and the
        // subclasses' getMet tables treat it as standing still.
        if (getDuration() == 0 || getDistance() == 0) {
            setAverageVelocity(0);
            return;
        }

        // Speed in km/h = 60 / (time in min / distance in km)
        float timePerKilometer = getDuration() / 60 / (getDistance() / 1000f);

        float speedKmH = 60 / timePerKilometer;
        // If the minutes per kilometre round to 0 in float, 60 divided by it is positive infinity;
        // that case is stored as 0 km/h.
        if (speedKmH == Float.POSITIVE_INFINITY) {
            speedKmH = 0;
        }

        setAverageVelocity(speedKmH);
    }

    /**
     * Builds the subclass matching a stored type; each subclass constructor sets its own type and
     * reads its title from resources, which is why a Context is needed. Type 2 and any number not
     * listed, including negative ones, yield Walking.
     */
    public static ActivityCategory getActivityCategoryFromType(Context context, int type) {
        switch (type) {

            case 0:
                return new Running(context);

            case 1:
                return new Cycling(context);

            case 3:
                return new NordicWalking(context);

            case 4:
                return new MountainBiking(context);

            case 5:
                return new Skating(context);

            case 6:
                return new CrossCountrySkiing(context);

            case 7:
                return new Hiking(context);

            case 8:
                return new WalkingTheDog(context);

            case 9:
                return new LongBoarding(context);

            case 10:
                return new Golfing(context);

            case 11:
                return new Riding(context);

            case 12:
                return new Sledging(context);

            case 13:
                return new IceSkating(context);

            case 14:
                return new Snowboarding(context);

            case 15:
                return new SkiTouring(context);

            case 16:
                return new Skiing(context);

            case 17:
                return new Workout(context);

            case 2:
            default:
                return new Walking(context);
        }
    }

    /**
     * Subclasses map average speed to a MET value; calculateCalories multiplies it by weight and
     * hours, so returning 0 makes the calories 0.
     */
    public abstract float getMet();

    /**
     * Type 17 gets light yellow, type 2 gray, types 0, 1 and 3 to 16 red, and any other number
     * green, each resolved to a color int through ContextCompat.
     */
    public static int getActivityColor(int type, Context context) {
        switch (type) {
            case 0:
                return ContextCompat.getColor(context, R.color.red);
            case 1:
                return ContextCompat.getColor(context, R.color.red);
            case 2:
                return ContextCompat.getColor(context, R.color.gray);
            case 3:
                return ContextCompat.getColor(context, R.color.red);
            case 4:
                return ContextCompat.getColor(context, R.color.red);
            case 5:
                return ContextCompat.getColor(context, R.color.red);
            case 6:
                return ContextCompat.getColor(context, R.color.red);
            case 7:
                return ContextCompat.getColor(context, R.color.red);
            case 8:
                return ContextCompat.getColor(context, R.color.red);
            case 9:
                return ContextCompat.getColor(context, R.color.red);
            case 10:
                return ContextCompat.getColor(context, R.color.red);
            case 11:
                return ContextCompat.getColor(context, R.color.red);
            case 12:
                return ContextCompat.getColor(context, R.color.red);
            case 13:
                return ContextCompat.getColor(context, R.color.red);
            case 14:
                return ContextCompat.getColor(context, R.color.red);
            case 15:
                return ContextCompat.getColor(context, R.color.red);
            case 16:
                return ContextCompat.getColor(context, R.color.red);
            case 17:
                return ContextCompat.getColor(context, R.color.light_yellow);
            default:
                return ContextCompat.getColor(context, R.color.green);
        }
    }

    /**
     * Every type, including unknown ones, returns the same color, even though the switch keeps one
     * case per type.
     */
    public static int getActivityDarkColor(int type, Context context) {
        switch (type) {
            case 0:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 1:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 2:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 3:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 4:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 5:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 6:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 7:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 8:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 9:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 10:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 11:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 12:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 13:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 14:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 15:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 16:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            case 17:
                return ContextCompat.getColor(context, R.color.caldroid_black);
            default:
                return ContextCompat.getColor(context, R.color.caldroid_black);
        }
    }

    /**
     * Recomputes the average speed, asks the subclass for its MET, then stores and returns MET ×
     * weight × hours; with MET 5, weight 80 and 5400 s that is 5 × 80 × 1.5 = 600. getCalories
     * returns this stored value until the next call or setCalories.
     */
    public int calculateCalories() {
        // Must run before getMet, which reads getAverageVelocity; that getter only recomputes when
        // the stored speed is 0, so a speed from before setDuration or setDistance would otherwise
        // be used.
        calculateAverageVelocity();

        float durationHour = getDuration() / 60 / 60;

        // The float product is truncated toward zero by the cast, so 599.9 becomes 599.
        calories = (int) (getMet() * getWeight() * durationHour);
        return calories;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public double getActivityLatitude() {
        return activityLatitude;
    }

    public double getActivityLongitude() {
        return activityLongitude;
    }

    public String getAltitude() {
        return altitude;
    }

    /**
     * A stored 0 triggers a recalculation, but any non-zero value is returned as is, even if
     * duration or distance changed since it was computed.
     */
    public float getAverageVelocity() {
        if (averageVelocity == 0) {
            calculateAverageVelocity();
        }
        return averageVelocity;
    }

    /**
     * Always recomputes from duration and distance before converting, unlike getAverageVelocity.
     */
    public float getAverageVelocityMph() {
        calculateAverageVelocity();
        return CalculationUtil.convertKmhToMph(averageVelocity);
    }

    public String getBearing() {
        return bearing;
    }

    public int getCalories() {
        return calories;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * A start time of 0 or below is replaced by now in a local copy, so the field itself is left
     * unchanged; the format follows the device's date settings.
     */
    public String getDate(Context context) {
        long startTime = this.startTime;
        if(startTime <= 0L) {
            startTime = System.currentTimeMillis();
        }
        return DateFormat.getDateFormat(context).format(startTime);
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }
    public int getElevationGain() {
        return elevationGain;
    }

    /**
     * Returns the same field as getElevationGain; setElevationGainInMeter writes it.
     */
    public int getElevationGainInMeter() {
        return elevationGain;
    }

    public int getEmoji() {
        return emoji;
    }

    /**
     * The cast drops fractional seconds before TimeUtil formats the value.
     */
    public String getFormattedDuration() {
        return TimeUtil.formatTime((int) getDuration(), true);
    }
    public String getFormattedTimeWithActivityName() {
        // The cast binds before the division, so this is integer division of whole seconds: 150.9
        // s becomes 150 and prints as 2 min followed by the title.
        return (int)getDuration()/60 + " min " + getTitle();
    }

    public String getFormattedCityDateTime() {
        StringBuilder builder = new StringBuilder();
        // The city and its comma separator are added only when the localized city is neither null
        // nor empty; otherwise the text starts with the date and time.
        if(!StringUtil.isNullOrEmpty(getLocalizedCity())) {
            builder.append(getLocalizedCity());
            builder.append(", ");
        }
        builder.append(TimeUtil.getCityTimeDate(Long.valueOf(getStartTime())));
        return builder.toString();
    }

    public String getFormattedPauseTime() {
        return TimeUtil.formatTime((int) getPauseTime(), true);
    }

    public String getGlobalId() {
        // The text null in any letter case is treated like a missing id, so both it and a real
        // null return null.
        if (globalId != null && !globalId.equalsIgnoreCase("null")) {
            return globalId;
        }
        return null;
    }

    public String getHeartRateValues() {
        return heartRateValues;
    }

    public int getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    /**
     * Converts metres to kilometres with two decimals: 5234 m gives 5.23. DecimalFormat uses the
     * default locale's symbols, so the separator may be a comma.
     */
    public String getKilometer() {
        return format.format(getDistance()/1000f);
    }

    public long getLastSyncAttempt() {
        return lastSyncAttempt;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocalizedCity() {
        return localizedCity;
    }

    public String getLongitude() {
        return longitude;
    }

    public float getMaxVelocity() {
        // An infinite stored maximum is reported as 0; the field itself is not changed.
        if(maxVelocity == Float.POSITIVE_INFINITY){
            return 0;
        }
        return maxVelocity;
    }

    /**
     * Same two-decimal format as getKilometer, applied after CalculationUtil converts kilometres
     * to miles.
     */
    public String getMiles() {
        return format.format(CalculationUtil.convertKilometerToMile(getDistance()/1000f));
    }

    public int getMonth() {
        return month;
    }

    public String getNote() {
        return note;
    }

    public int getOperation() {
        return operation;
    }

    /**
     * Minutes per kilometre from seconds and metres: 1800 s over 5000 m gives 1800 / 60 / 5 = 6.0.
     */
    public float getPaceMinKm() {

        // Distances of 200 m or less return 0, so very short tracks never produce huge or infinite
        // paces.
        if (distance > 200) {
            float duration = this.duration / 60 / (distance / 1000f);
            return duration;
        }
        return 0;
    }
    /**
     * Same 200 m cutoff as getPaceMinKm, dividing the minutes by the distance converted to miles
     * instead.
     */
    public float getPaceMinMiles() {

        if (distance > 200) {
            float duration = this.duration/60/CalculationUtil.convertKilometerToMile(distance/1000f);
            return duration;
        }
        return 0;
    }

    public float getPauseTime() {
        return pauseTime;
    }

    public long getServerId() {
        return serverId;
    }

    public int getSnapType() {
        return snapType;
    }

    public long getSnapUpdated() {
        return snapUpdated;
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public String getSpeedValues() {
        return speedValues;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * Same fallback as getDate for a start time at or below 0, formatted with the device's time
     * format.
     */
    public String getTime(Context context) {
        long startTime = this.startTime;
        if(startTime <= 0L) {
            startTime = System.currentTimeMillis();
        }
        return DateFormat.getTimeFormat(context).format(startTime);
    }

    public String getTimestamps() {
        return timestamps;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public int getWorkoutId() {
        return workoutId;
    }

    public int getYear() {
        return year;
    }

    public boolean isGpsConnection() {
        return gpsConnection;
    }

    /**
     * Returns true for every instance unless a subclass overrides it.
     */
    public boolean isGpsTracked() {
        return true;
    }

    public boolean isPublicActivity() {
        return publicActivity;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setActivityLatitude(double activityLatitude) {
        this.activityLatitude = activityLatitude;
    }

    public void setActivityLongitude(double activityLongitude) {
        this.activityLongitude = activityLongitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setAverageVelocity(float averageVelocity) {
        this.averageVelocity = averageVelocity;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setElevationGainInMeter(int elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setEmoji(int emoji) {
        this.emoji = emoji;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setGpsConnection(boolean gpsConnection) {
        this.gpsConnection = gpsConnection;
    }

    public void setHeartRateValues(String heartRateValues) {
        this.heartRateValues = heartRateValues;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastSyncAttempt(long lastSyncAttempt) {
        this.lastSyncAttempt = lastSyncAttempt;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocalizedCity(String localizedCity) {
        this.localizedCity = localizedCity;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMaxVelocity(float maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setPauseTime(float pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setPublicActivity(boolean publicActivity) {
        this.publicActivity = publicActivity;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setSnapType(int snapType) {
        this.snapType = snapType;
    }

    public void setSnapUpdated(long snapUpdated) {
        this.snapUpdated = snapUpdated;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }

    public void setSpeedValues(String speedValues) {
        this.speedValues = speedValues;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setTimestamps(String timestamps) {
        this.timestamps = timestamps;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Lists the fields by name, including the DecimalFormat, but leaves out the three step
        // threshold fields.
        return "ActivityCategory{" +
                "accuracy='" + accuracy + '\'' +
                ", activityLatitude=" + activityLatitude +
                ", activityLongitude=" + activityLongitude +
                ", altitude='" + altitude + '\'' +
                ", averageVelocity=" + averageVelocity +
                ", bearing='" + bearing + '\'' +
                ", calories=" + calories +
                ", city='" + city + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", distance=" + distance +
                ", duration=" + duration +
                ", elevationGain=" + elevationGain +
                ", emoji=" + emoji +
                ", format=" + format +
                ", globalId='" + globalId + '\'' +
                ", gpsConnection=" + gpsConnection +
                ", heartRateValues='" + heartRateValues + '\'' +
                ", icon=" + icon +
                ", id=" + id +
                ", lastSyncAttempt=" + lastSyncAttempt +
                ", latitude='" + latitude + '\'' +
                ", localizedCity='" + localizedCity + '\'' +
                ", longitude='" + longitude + '\'' +
                ", maxVelocity=" + maxVelocity +
                ", month=" + month +
                ", note='" + note + '\'' +
                ", operation=" + operation +
                ", pauseTime=" + pauseTime +
                ", publicActivity=" + publicActivity +
                ", serverId=" + serverId +
                ", snapType=" + snapType +
                ", snapUpdated=" + snapUpdated +
                ", snapUrl='" + snapUrl + '\'' +
                ", speedValues='" + speedValues + '\'' +
                ", startTime=" + startTime +
                ", stepCount=" + stepCount +
                ", timestamps='" + timestamps + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", weight=" + weight +
                ", workoutId=" + workoutId +
                ", year=" + year +
                '}';
    }

    /**
     * Returns fixed English names that do not depend on the device locale, unlike the titles
     * subclasses load from resources. Type 5 is named Inline Skating here.
     */
    public static String getActivityTitleInEnglish(int type) {
        switch (type) {
            case 0:
                return "Running";
            case 1:
                return "Cycling";
            // The default label sits above case 2 and falls through to it, so unknown types are
            // named Walking, matching the factory's fallback.
            default:
            case 2:
                return "Walking";
            case 3:
                return "Nordic Walking";
            case 4:
                return "Mountain Biking";
            case 5:
                return "Inline Skating";
            case 6:
                return "Cross-country Skiing";
            case 7:
                return "Hiking";
            case 9:
                return "Longboarding";
            case 10:
                return "Golfing";
            case 11:
                return "Riding";
            case 12:
                return "Sledging";
            case 13:
                return "Ice Skating";
            case 14:
                return "Snowboarding";
            case 16:
                return "Skiing";
            case 17:
                return "Workout";
            case 15:
                return "Ski Touring";
            case 8:
                return "Walking the Dog";
        }
    }
}
