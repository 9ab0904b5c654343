package com.talbeno.pocketpill.drugdictionary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and strings kept in the app's "medstac" preferences, the same store AppUtils uses, so a
 * value written through one is read through the other.
 */
public class SharedPrefs {

    static final String PREFS_NAME = "medstac";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False when the key was never set.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * "" when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
