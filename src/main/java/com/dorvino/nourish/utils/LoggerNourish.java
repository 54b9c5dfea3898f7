package com.dorvino.nourish.utils;

import android.util.Log;

/**
 * Debug logging of caught exceptions in one place, under one tag.
 */
public class LoggerNourish {

    private static final String TAG = "Nourish";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private LoggerNourish() {
    }

    /**
     * Logs the exception with its stack trace at debug level. Nothing is rethrown or reported.
     */
    public static void d(Exception e) {
        Log.d(TAG, String.valueOf(e.getMessage()), e);
    }
}
