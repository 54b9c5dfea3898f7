package com.dorvino.nourish.model.database;

import com.dorvino.nourish.model.bean.LocationDetails;
import com.dorvino.nourish.model.bean.UserLocation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns location details into the JSON that LocationCache stores; LocationDetailsJSONReverseConverter
 * reads it back. The details must have a UserLocation, as LocationCache requires. A null city,
 * localized city or country is left out.
 */
public class LocationDetailsJSONConverter {

    public JSONObject convert(LocationDetails locationDetails) {
        JSONObject jsonObject = new JSONObject();
        UserLocation userLocation = locationDetails.getUserLocation();
        try {
            jsonObject.put("latitude", userLocation.getCoordinates().latitude);
            jsonObject.put("longitude", userLocation.getCoordinates().longitude);
            jsonObject.put("timestamp", userLocation.getTimestamp());
            jsonObject.put("city", locationDetails.getCity());
            jsonObject.put("localized_city", locationDetails.getLocalizedCity());
            jsonObject.put("country", locationDetails.getCountry());
        } catch (JSONException e) {
            // Only a NaN or infinite coordinate gets here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return jsonObject;
    }
}
