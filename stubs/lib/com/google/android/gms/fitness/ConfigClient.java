/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. The app's connection to Fit.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {

    ConfigClient() {
    }

    /**
     * Disconnects the app from Fit. The stand-in keeps no connection or subscription, so there is
     * nothing to undo; the stored history stays, as it does in Fit.
     */
    public Task<Void> disableFit() {
        return Tasks.forResult(null);
    }
}
