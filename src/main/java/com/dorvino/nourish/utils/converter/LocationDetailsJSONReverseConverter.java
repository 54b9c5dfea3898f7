package com.dorvino.nourish.utils.converter;

import com.dorvino.nourish.model.bean.LocationDetails;
import com.dorvino.nourish.model.bean.UserLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads location details back from the JSON that LocationDetailsJSONConverter writes.
 */
public class LocationDetailsJSONReverseConverter {

    /**
     * Throws JSONException when the position or its timestamp is missing or not a number. A
     * missing city, localized city or country reads as null.
     */
    public LocationDetails convert(JSONObject jsonObject) throws JSONException {
        UserLocation userLocation = new UserLocation(jsonObject.getDouble("latitude"),
                jsonObject.getDouble("longitude"),
                jsonObject.getLong("timestamp"));
        return new LocationDetails(userLocation,
                jsonObject.optString("city", null),
                jsonObject.optString("localized_city", null),
                jsonObject.optString("country", null));
    }
}
