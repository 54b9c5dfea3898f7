/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. Entry point: the clients of the service.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

    private Fitness() {
    }

    /**
     * The history of the device's Fit data. The stand-in keeps one history for all accounts.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient();
    }
}
