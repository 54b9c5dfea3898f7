/*
 * Immutable holder that pairs a UserLocation with the place names found for it. The constructor
 * sets all four fields once, and the getters return them exactly as given, so this class does no
 * lookup and no null check of its own.
 */
package com.dorvino.nourish.model.bean;

/**
 * What reverse geocoding found for a location: the city in English, the city in the device
 * language and the country code.
 */
public class LocationDetails {

    /**
     * The position the names belong to, kept by reference; that is harmless because UserLocation
     * has only final fields.
     */
    private final UserLocation userLocation;
    private final String city;
    private final String localizedCity;
    private final String country;

    public LocationDetails(UserLocation userLocation, String city, String localizedCity, String country) {
        this.userLocation = userLocation;
        this.city = city;
        this.localizedCity = localizedCity;
        this.country = country;
    }

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public String getCity() {
        return city;
    }

    public String getLocalizedCity() {
        return localizedCity;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "LocationDetails{" +
                "userLocation=" + userLocation +
                ", city='" + city + '\'' +
                ", localizedCity='" + localizedCity + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
