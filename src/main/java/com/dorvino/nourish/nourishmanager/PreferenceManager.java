package com.dorvino.nourish.nourishmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's own private preferences file, which NourishPreferences reads and writes through
 * getPreferences and getEditor. It is a separate file from the platform's default
 * SharedPreferences (android.preference.PreferenceManager), which holds only the FCM token flag.
 */
public class PreferenceManager {

    /**
     * The file name is part of the stored data: renaming it leaves every saved value unread.
     */
    private static final String PREFERENCES_FILE = "nourish_preferences";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private PreferenceManager() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor. Nothing is written until the caller calls apply() or
     * commit() on it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
