/*
 * Records in a private SharedPreferences file, keyed by view id, whether that view's intro has
 * already been shown.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class IntroPreferences {

    private static final String PREFERENCES_NAME = "material_intro_preferences";

    private SharedPreferences sharedPreferences;

    public IntroPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }


    public boolean isDisplayed(String viewId) {
        // An id never stored reads as false, so a new view counts as not yet displayed.
        return sharedPreferences.getBoolean(viewId, false);
    }

    public void reset(String viewId) {
        // Stores false rather than removing the key; apply updates memory at once and writes to
        // disk in the background.
        sharedPreferences.edit().putBoolean(viewId, false).apply();
    }

    public void resetAll(){
        sharedPreferences.edit().clear().apply();
    }

    public void setDisplayed(String viewId) {
        sharedPreferences.edit().putBoolean(viewId, true).apply();
    }
}
