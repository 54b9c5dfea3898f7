/*
 * Reports the network state: onReceive asks isConnected on each broadcast and passes the answer to
 * whatever listener sits in the static field. isConnected can also be called on its own to poll
 * the state.
 */
package com.dorvino.nourish.model.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener that the application set whether the device is online, on every
 * connectivity change it is registered for.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Holds only one listener at a time, so setting it replaces the earlier one; while it is null,
     * broadcasts are ignored.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, and no active network at all gives
        // false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
