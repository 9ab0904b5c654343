// Stand-in for the AppRater library (not served by any registry): counts the app's launches and days
// since the first one and, once both reach the given numbers, asks the user to rate the app; "Rate"
// opens the app's store page, "Later" starts the count again with the remind numbers, "No, thanks"
// (if shown) stops asking.
package org.codechimp.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppRater {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static boolean dontRemindButtonVisible = true;

    public static void setDontRemindButtonVisible(boolean visible) {
        dontRemindButtonVisible = visible;
    }

    public static void app_launched(final Context context, int daysUntilPrompt, int launchesUntilPrompt,
                                    int daysForRemind, int launchesForRemind) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launches = prefs.getLong("launch_count", 0) + 1;
        long first = prefs.getLong("date_firstlaunch", 0);
        if (first == 0) {
            first = now;
        }
        prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", first).apply();
        boolean remind = prefs.getBoolean("remindlater", false);
        int days = remind ? daysForRemind : daysUntilPrompt;
        int needed = remind ? launchesForRemind : launchesUntilPrompt;
        if (launches >= needed && now >= first + days * DAY_MS) {
            // Shown after the caller's own set-up, so settings made right after this call apply.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showRateDialog(context);
                }
            });
        }
    }

    private static void showRateDialog(final Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // The title, message and button texts are fixed English strings, whereas the library takes
        // them from its string resources, so here they are never translated.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        openStore(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis())
                                .putBoolean("remindlater", true).apply();
                    }
                });
        if (dontRemindButtonVisible) {
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                }
            });
        }
        builder.show();
    }

    private static void openStore(Context context) {
        String pkg = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
