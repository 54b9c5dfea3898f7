package com.dorvino.nourish.model.provider;

import android.content.Context;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Sugar ORM record for one GPS point of a tracked activity, with the steps the device counted
 * since the previously stored point. activityStartTime ties the point to its activity. Velocity
 * is in m/s, altitude and accuracy in meters, times in milliseconds.
 */
public class TrackingLocationModel extends SugarRecord {
    private float accuracy;
    private int altitude;
    private double velocity;
    private double latitude;
    private double longitude;
    private long recordingTime;
    private int deviceSteps;
    private long activityStartTime;

    public TrackingLocationModel() {
    }

    public TrackingLocationModel(float accuracy, int altitude, double velocity, double latitude, double longitude,
                                 long recordingTime, int deviceSteps, long activityStartTime) {
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.velocity = velocity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recordingTime = recordingTime;
        this.deviceSteps = deviceSteps;
        this.activityStartTime = activityStartTime;
    }

    /**
     * The points of the activity that started at activityStartTime, oldest first.
     */
    public static List<TrackingLocationModel> getTodayTrackingLocationPoinSort(Context context, long activityStartTime) {
        return TrackingLocationModel.find(TrackingLocationModel.class, "activity_start_time = ?",
                new String[]{String.valueOf(activityStartTime)}, null, "recording_time ASC", null);
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getVelocity() {
        return velocity;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getRecordingTime() {
        return recordingTime;
    }

    public int getDeviceSteps() {
        return deviceSteps;
    }

    @Override
    public String toString() {
        return "TrackingLocationModel{" +
                "accuracy=" + accuracy +
                ", altitude=" + altitude +
                ", velocity=" + velocity +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", recordingTime=" + recordingTime +
                ", deviceSteps=" + deviceSteps +
                ", activityStartTime=" + activityStartTime +
                '}';
    }
}
