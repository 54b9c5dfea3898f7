/*
 * Keeps recently used LocationDetails in memory, keyed by the time in milliseconds when each was
 * added, and mirrors them to a private SharedPreferences file as JSON strings keyed by that time's
 * decimal text. One lazily created instance loads the stored entries when it is built and drops
 * any entry that fails to parse. Adding rewrites the whole preference file, while removing and
 * clearing edit it entry by entry. Lookups return either the entry with the newest key or the
 * entry nearest a given location, and the oldest entry is evicted once more than ten are held.
 */
package com.dorvino.nourish.model.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.dorvino.nourish.model.bean.LocationDetails;
import com.dorvino.nourish.model.bean.UserLocation;
import com.dorvino.nourish.utils.converter.LocationDetailsJSONReverseConverter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LocationCache {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static LocationCache instance;

    /**
     * Keys are unique add times because addLocationDetails moves a clashing timestamp forward, so
     * the largest key is the most recent addition.
     */
    private final Map<Long, LocationDetails> cache;
    private final SharedPreferences preferences;
    /**
     * The converter turns details into JSON for the preference file, and reverseConverter reads
     * them back in loadFromPersistentCache.
     */
    private final LocationDetailsJSONConverter converter = new LocationDetailsJSONConverter();
    private final LocationDetailsJSONReverseConverter reverseConverter = new LocationDetailsJSONReverseConverter();

    /**
     * Cap on entries: addLocationDetails evicts the oldest key once the size goes above this.
     */
    private static final int MAX_CACHE_SIZE = 10;

    /**
     * Only the context passed on the first call is used to open the store; later calls ignore
     * their argument.
     */
    public static LocationCache getInstance(Context context) {
        if(instance == null) {
            instance = new LocationCache(context);
        }

        return instance;
    }

    private LocationCache(Context context) {
        // The argument is only a capacity hint and does not limit the map's size.
        cache = new HashMap<>(MAX_CACHE_SIZE);
        preferences = context.getSharedPreferences("locationCache", Context.MODE_PRIVATE);
        loadFromPersistentCache();
    }

    /**
     * Linear scan for the largest key, which is null when the map is empty; for keys 1000, 1002
     * and 1001 it returns 1002.
     */
    private Long getNewestKey() {
        Long newestTimestamp = null;
        for(Long timestamp : cache.keySet()) {
            if(newestTimestamp == null || timestamp > newestTimestamp) {
                newestTimestamp = timestamp;
            }
        }

        return newestTimestamp;
    }

    /**
     * Linear scan for the smallest key, which is null when empty; addLocationDetails uses it to
     * choose the entry to evict.
     */
    private Long getOldestKey() {
        Long oldestTimestamp = null;
        for(Long timestamp : cache.keySet()) {
            if(oldestTimestamp == null || timestamp < oldestTimestamp) {
                oldestTimestamp = timestamp;
            }
        }

        return oldestTimestamp;
    }

    /**
     * Rebuilds the map from every stored pair. A key that is not a number, or a value that cannot
     * be parsed into LocationDetails, is reported to Crashlytics and deleted from the store so the
     * next load does not meet it again.
     */
    private void loadFromPersistentCache() {
        cache.clear();
        final Map<String, ?> keys = preferences.getAll();
        for(String key : keys.keySet()) {
            try {
                Long timestamp = Long.valueOf(key);
                String jsonValue = getStringFromPersistentCache(key);
                JSONObject potentialCacheValue = new JSONObject(jsonValue);
                LocationDetails cacheValue = reverseConverter.convert(potentialCacheValue);
                cache.put(timestamp, cacheValue);
            } catch(Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                preferences.edit().remove(key).apply();
            }
        }
    }

    /**
     * Returns null when the key is absent, and new JSONObject then throws, which sends that key to
     * the catch block.
     */
    private String getStringFromPersistentCache(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Makes the store mirror the map exactly. The clear is applied first, as its own edit, and
     * then every entry is written by a second editor, so entries that are no longer in the map
     * disappear.
     */
    private void refreshPersistentCache() {
        preferences.edit().clear().apply();
        final SharedPreferences.Editor editor = preferences.edit();
        for(Map.Entry<Long, LocationDetails> cacheEntry : cache.entrySet()) {
            final JSONObject cacheJSONValue = converter.convert(cacheEntry.getValue());
            editor.putString(String.valueOf(cacheEntry.getKey()), cacheJSONValue.toString());
        }
        editor.apply();
    }

    /**
     * Entries must carry a user location because getClosestLocationDetails reads every entry's
     * coordinates; other input throws IllegalArgumentException.
     */
    public void addLocationDetails(final LocationDetails locationDetails) {
        if(locationDetails == null || locationDetails.getUserLocation() == null) {
            throw new IllegalArgumentException("Can only cache location details that contain GPS info.");
        }

        // If two adds fall in the same millisecond, the key is bumped until it is free; with keys
        // 5000 and 5001 present, an add at 5000 is stored under 5002.
        long timestamp = System.currentTimeMillis();
        while(cache.containsKey(timestamp)) {
            timestamp++;
        }

        cache.put(timestamp, locationDetails);
        // After the put the size can reach at most eleven, so a single eviction of the smallest
        // key brings it back to ten.
        if(cache.size() > MAX_CACHE_SIZE) {
            final Long oldestEntryTimestamp = getOldestKey();
            cache.remove(oldestEntryTimestamp);
            preferences.edit().remove(String.valueOf(oldestEntryTimestamp)).apply();
        }
        // Rewrites the whole store from the map, which also drops the evicted key.
        refreshPersistentCache();
    }

    /**
     * Null input, or input without a user location, is ignored. Every entry equal to the argument
     * is removed, so duplicates all go, and each one's stored key is deleted as well.
     */
    public void removeLocationDetails(final LocationDetails locationDetails) {
        if(locationDetails == null || locationDetails.getUserLocation() == null) {
            return;
        }

        // The explicit iterator allows removal during the scan without a
        // ConcurrentModificationException.
        final Iterator<Map.Entry<Long, LocationDetails>> iterator = cache.entrySet().iterator();
        while(iterator.hasNext()) {
            final Map.Entry<Long, LocationDetails> entry = iterator.next();
            if(locationDetails.equals(entry.getValue())) {
                iterator.remove();
                preferences.edit().remove(String.valueOf(entry.getKey())).apply();
            }
        }
    }

    /**
     * Returns the details under the largest key, or null when the cache is empty.
     */
    public LocationDetails getLatestLocationDetails() {
        final Long key = getNewestKey();
        if(key == null) {
            return null;
        }

        return cache.get(key);
    }

    /**
     * Empties both the map and the preference file.
     */
    public void clear() {
        cache.clear();
        preferences.edit().clear().apply();
    }

    /**
     * Returns the entry at the smallest distance in metres from userLocation, or null when empty.
     * Ties keep whichever entry the HashMap yields first, and userLocation must be non-null with
     * coordinates.
     */
    public LocationDetails getClosestLocationDetails(final UserLocation userLocation) {
        float smallestDistance = -1F;
        LocationDetails closestDetails = null;

        for(Map.Entry<Long, LocationDetails> entry : cache.entrySet()) {
            // Location.distanceBetween writes the distance in metres into results[0].
            float[] results = new float[1];
            Location.distanceBetween(entry.getValue().getUserLocation().getCoordinates().latitude, entry.getValue().getUserLocation().getCoordinates().longitude, userLocation.getCoordinates().latitude, userLocation.getCoordinates().longitude, results);

            final float distance = results[0];

            Log.d("LocationCache", "Distance to element " + entry.getValue().getCity() + ": " + distance);
            // Distances are never negative, so -1 only marks that nothing has been picked yet.
            if(smallestDistance == -1 || smallestDistance > distance) {
                smallestDistance = distance;
                closestDetails = entry.getValue();
            }
        }

        return closestDetails;
    }

}
