/*
 * Supports reverse geocoding of a coordinate to a city and country. onCreate prepares an English
 * geocoder, a device-locale geocoder and the shared location cache. The static startGeocoding
 * methods pack latitude, longitude and activity id into an intent and start the service with it.
 * The private helpers cover the steps of a lookup: fetching up to three addresses, reusing a
 * cached entry within 5 km, reading the coordinates back from the intent, and broadcasting city,
 * localized city and country with the activity id.
 */
package com.dorvino.nourish.model.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.dorvino.nourish.model.bean.LocationDetails;
import com.dorvino.nourish.model.bean.UserLocation;
import com.dorvino.nourish.model.database.LocationCache;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderIntentService extends IntentService {
    private static final String TAG = "GeocoderService";
    /**
     * Compared directly with the output of Location.distanceBetween, which is in metres.
     */
    private static final float DISTANCE = 5000f; //5KM

    private Geocoder geocoder;
    private Geocoder localeGeocoder;
    private LocationCache locationCache;

    public GeocoderIntentService() {
        super(TAG);
    }

    public GeocoderIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH); // we want city names in english always
        // This geocoder uses the device's default locale, unlike the English one above.
        this.localeGeocoder = new Geocoder(getApplicationContext());
        // get the cached locations
        this.locationCache = LocationCache.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * The outgoing extra keys ("activityid", "city", "citylocal", "country") differ from the
     * "activity_id" key on the incoming intent, so receivers must read these exact names.
     */
    private void broadcastResult(LocationDetails locationDetails, int activityID) {
        Log.i(TAG, "Broadcasting Location: " + locationDetails.getCity() + " (" + locationDetails.getLocalizedCity() + "), " + locationDetails.getCountry());

        Intent intent = new Intent("com.dorvino.nourish.INTENT_LOCATION_INFORMATION_READY");
        intent.putExtra("activityid", activityID);
        intent.putExtra("city", locationDetails.getCity());
        intent.putExtra("citylocal", locationDetails.getLocalizedCity());
        intent.putExtra("country", locationDetails.getCountry());
        sendBroadcast(intent);
    }

    /**
     * On an IOException this returns an empty list rather than null, so callers can iterate
     * without a null check. At most three results are requested.
     */
    private List<Address> getAddresses(Geocoder geocoder, double latitude, double longitude) {
        List<Address> addressList = new ArrayList<>();
        try {
            addressList.addAll(geocoder.getFromLocation(latitude, longitude, 3));
        } catch (IOException e) {
            Log.e(TAG, "Failed to fetch addresses.", e);
            FirebaseCrashlytics.getInstance().recordException(e); // log the exception to firebase for debugging
        }
        return addressList;
    }

    /**
     * Returns the nearest cached entry only when it lies strictly under DISTANCE from the given
     * point, else null. For example, a cached point 4,999 m away is reused, but one at 5,000 m is
     * not.
     */
    private LocationDetails getReleventCachedDetails(double latitude, double longitude) {
        LocationDetails locationDetails = locationCache.getClosestLocationDetails(new UserLocation(latitude, longitude));
        if (locationDetails == null)
            return null;

        // we got a cached city that is close, but we need to decide if it is close enough for this location
        Log.d(TAG, "Cached and close location details are available for " + locationDetails.getCity());
        LatLng cachedLatLng = locationDetails.getUserLocation().getCoordinates();
        // distanceBetween writes the distance into the first element of this array.
        float dist[] = new float[1];
        Location.distanceBetween(latitude, longitude, cachedLatLng.latitude, cachedLatLng.longitude, dist);
        Log.d(TAG, "Distance between current and cached location is " + dist[0] + "m");
        if (dist[0] < DISTANCE) {
            Log.d(TAG, "Cached details are valid.");
            return locationDetails;
        }

        return null;
    }

    public static void startGeocoding(Context context, double latitude, double longitude, int activityID) {
        Intent launchIntent = new Intent(context, GeocoderIntentService.class);
        launchIntent.putExtra("lat", latitude);
        launchIntent.putExtra("lng", longitude);
        launchIntent.putExtra("activity_id", activityID);
        context.startService(launchIntent);
    }

    /**
     * Same as the coordinate overload, but both values are read from the Location.
     */
    public static void startGeocoding(Context context, Location location, int activityID) {
        Intent launchIntent = new Intent(context, GeocoderIntentService.class);
        launchIntent.putExtra("lat", location.getLatitude());
        launchIntent.putExtra("lng", location.getLongitude());
        launchIntent.putExtra("activity_id", activityID);
        context.startService(launchIntent);
    }

    /**
     * An exact value of -1 in either extra, whether the extra is missing or really -1, gives null.
     */
    protected LatLng getLocationFromIntent(Intent intent) {
        double latitude = intent.getDoubleExtra("lat", -1);
        double longitude = intent.getDoubleExtra("lng", -1);

        if (latitude == -1 || longitude == -1) return null;
        else return new LatLng(latitude, longitude);
    }

}
