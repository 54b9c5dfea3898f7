/*
 * Serializable value object for one recorded fix, filled field by field through setters after the
 * no-argument constructor; distanceTo is its only computation. Unset fields stay at the Java
 * default of 0, so an unset altitude, heart rate or velocity cannot be told apart from a real
 * zero.
 */
package com.dorvino.nourish.model.bean;

import android.location.Location;

import java.io.Serializable;

/**
 * One GPS fix of a tracked activity. Velocity is in m/s, altitude and accuracy in meters and the
 * recording time in milliseconds since the epoch.
 */
public class TrackedPoint implements Serializable {

    private double latitude;
    private double longitude;
    private long recordingTime;
    /**
     * Whole meters only, so callers must round or truncate a fractional altitude before setting
     * it.
     */
    private int altitude;
    private float accuracy;
    private float bearing;
    private int heartRate;
    private double velocity;

    public TrackedPoint() {
    }

    /**
     * Distance in meters to the other point.
     */
    public float distanceTo(TrackedPoint other) {
        // Location.distanceBetween writes into the array instead of returning a value; with one
        // slot only the distance in meters is filled, and the bearings a longer array would
        // receive are not requested. Altitude is ignored, so a climb adds no distance. A null
        // other point throws NullPointerException when its latitude is read.
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, other.getLatitude(), other.getLongitude(), results);
        return results[0];
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(long recordingTime) {
        this.recordingTime = recordingTime;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getVelocity() {
        return velocity;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    @Override
    public String toString() {
        return "TrackedPoint{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", recordingTime=" + recordingTime +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", bearing=" + bearing +
                ", heartRate=" + heartRate +
                ", velocity=" + velocity +
                '}';
    }
}
