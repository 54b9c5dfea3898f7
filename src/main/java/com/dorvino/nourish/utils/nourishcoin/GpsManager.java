package com.dorvino.nourish.utils.nourishcoin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dorvino.nourish.utils.NourishPreferences;

/**
 * Watches the device's GPS while the tracking screen is shown, before any tracking runs, so the
 * screen can tell whether there is a usable GPS fix. Each update reports fix or no fix to the
 * listener and stores the position as the user's last location. When the GPS provider is switched
 * off, the screen is told through the INTENT_GPS_DISABLED broadcast.
 */
public class GpsManager {

    /**
     * How often a position is requested, in milliseconds.
     */
    private static final long UPDATE_INTERVAL = 1500L;
    /**
     * A position counts as a fix only when its accuracy radius is below this many meters, the
     * same limit the tracking service uses to accept a point.
     */
    private static final float GPS_FIX_ACCURACY = 28.0f;

    private final Context context;
    private final LocationManager locationManager;
    private LocationEventListener listener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            NourishPreferences.setUserLastLocationLatitude(context, location.getLatitude());
            NourishPreferences.setUserLastLocationLongitude(context, location.getLongitude());
            notifyListener(location.hasAccuracy() && location.getAccuracy() < GPS_FIX_ACCURACY);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyListener(false);
        }
    };

    public GpsManager(Context context) {
        // The application context, so a manager kept by a fragment does not hold its activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The listener gets every fix change; null stops the reports.
     */
    public void setListener(LocationEventListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the GPS updates on the main thread. Without a location permission nothing starts
     * (the screen starts again once the permission is granted). A switched-off GPS provider is
     * reported by broadcast; the updates are still requested, so a fix comes in as soon as the
     * user switches it on. Calling it again while running only renews the request.
     */
    public void startLocationUpdates() {
        if (locationManager == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyListener(false);
            return;
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent("com.dorvino.nourish.INTENT_GPS_DISABLED");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Before Android 12 the GPS provider needs the fine permission; coarse alone gives no fix.
            notifyListener(false);
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void notifyListener(boolean isFix) {
        if (listener != null) {
            listener.onLocationStatusChanged(isFix);
        }
    }

    /**
     * Told whether the current position is a usable GPS fix.
     */
    public interface LocationEventListener {
        void onLocationStatusChanged(boolean isFix);
    }
}
