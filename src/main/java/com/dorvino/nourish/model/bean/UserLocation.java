/*
 * Immutable position with its capture time in milliseconds: the two-argument constructor stamps
 * the current system time, while the three-argument one takes the time it is given.
 */
package com.dorvino.nourish.model.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position of the user and the time in milliseconds it was taken.
 */
public class UserLocation {

    private final double latitude;
    private final double longitude;
    private final long timestamp;

    /**
     * A location taken now.
     */
    public UserLocation(double latitude, double longitude) {
        this(latitude, longitude, System.currentTimeMillis());
    }

    public UserLocation(double latitude, double longitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    /**
     * Builds a new LatLng for the Maps API on each call instead of keeping one.
     */
    public LatLng getCoordinates() {
        return new LatLng(latitude, longitude);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "UserLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", timestamp=" + timestamp +
                '}';
    }
}
