package com.dorvino.nourish.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvino.nourish.nourishmanager.PreferenceManager;

/**
 * Saves and reads values under a key chosen by the caller, such as the PDF download state
 * (DOWNLOAD_STATE, PAGE_NUMBER, DOWNLOADED_PDF_PATH). The values go to the same preferences file
 * as NourishPreferences, opened through PreferenceManager, so they are not a second store.
 */
public class AndroidSharedPreference {

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private AndroidSharedPreference() {
    }

    public static void saveStringToPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getEditor(context);
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * An unset key reads as "", never null, so callers can call isEmpty() on the result.
     */
    public static String getStringFromPref(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString(key, "");
    }

    public static void saveIntToPref(Context context, String key, int value) {
        SharedPreferences.Editor edit = PreferenceManager.getEditor(context);
        edit.putInt(key, value);
        edit.apply();
    }
}
