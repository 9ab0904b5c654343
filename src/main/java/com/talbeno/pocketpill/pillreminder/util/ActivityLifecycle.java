package com.talbeno.pocketpill.pillreminder.util;

import android.app.Activity;
import android.util.Log;

/**
 * Notes when a pill-reminder screen is created or resumed, with the flags it passes.
 */
public class ActivityLifecycle {

    private static final String TAG = "ActivityLifecycle";

    public static void onCreateActivity(Activity activity, int flags) {
        Log.v(TAG, "create " + activity.getClass().getSimpleName() + " flags=" + flags);
    }

    public static void onResumeActivity(Activity activity, int flags) {
        Log.v(TAG, "resume " + activity.getClass().getSimpleName() + " flags=" + flags);
    }
}
