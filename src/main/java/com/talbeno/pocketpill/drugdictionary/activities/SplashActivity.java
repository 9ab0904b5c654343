/*
 * Launch screen that first registers itself with the shared database observable. It discards a
 * database file whose setup is not recorded as completed, together with the login and saved user
 * data. It then stores the device's Android ID once. After a fixed delay it opens either
 * user-segregation onboarding or the main bottom-bar screen, depending on the "userseggregation"
 * flag in SharedPrefs. Either way the splash is finished, so back does not return to it.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.talbeno.pocketpill.ObservableHolder;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.fragments.DbObservable;
import com.talbeno.pocketpill.drugdictionary.fragments.DataObserver;
import com.talbeno.pocketpill.drugdictionary.ui.TextView;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.io.File;

public class SplashActivity extends AppCompatActivity implements DataObserver {

    private static final String TAG = "splash";
    private static final int TIMEOUT = 2000;
    /**
     * Delay in milliseconds (1.5 s) before the splash forwards to the next screen.
     */
    private static int SPLASH_TIME_OUT = 1500;
    private String unique_id;
    /**
     * Key and value in AppUtils string storage; the database counts as fully set up only when
     * DB_STATUS equals COMPLETED, compared case-insensitively.
     */
    public static final String DB_STATUS = "db_status";
    public static final String COMPLETED = "completed";
    private SharedPreferences sharedPreferences;
    private Typeface mTypeface;
    private SharedPreferences.Editor editor;
    private DbObservable mObservable;
    String mLogInStatus;

    private void moveActivitySplashTimeOut() {

        // The Handler is created here on the main thread, so the Runnable also runs on the main
        // thread once the delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // When the flag is not true the user goes through onboarding; otherwise they go
                // straight to the main screen.
                if (!SharedPrefs.getBoolean(SplashActivity.this, "userseggregation")) {
                    Intent i = new Intent(SplashActivity.this, OnBoardingUserWithUserSegregationActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(SplashActivity.this, BottomBarActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("medstac", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mObservable = ObservableHolder.getInstance();
        mObservable.addDBObserver(this);
        // The path is the folder resource and the name resource joined directly, so any separator
        // must already be part of the folder string.
        File dbFile = new File(getString(R.string.database_src_floder) + getString(R.string.databse_name));

        // An incompletely set up database is discarded together with the user's saved data
        if (dbFile.exists()) {
            // Any exception during this cleanup is only logged, and the splash still goes on to
            // the delayed navigation.
            try {
                if (!AppUtils.getString(SplashActivity.this, DB_STATUS).equalsIgnoreCase(COMPLETED)) {
                    // Before the file is deleted, this logs out of Facebook and blanks the stored
                    // user, the search history, the brand and generic book lists and the
                    // bookmarks.
                    LoginManager.getInstance().logOut();
                    AppPreferences.clearUser(this, "");
                    SharedPreferences searchPref = getSharedPreferences("medstac", MODE_PRIVATE);
                    if (searchPref != null) {
                        searchPref.edit().putString("search_history", "").apply();
                    }
                    SharedPreferences brandbook = getSharedPreferences("MyAppSharedPrefs", MODE_PRIVATE);
                    if (brandbook != null) {
                        // Each put uses its own editor and apply(), so the three keys are written
                        // as separate asynchronous commits.
                        brandbook.edit().putString("sp_brandBook", "").apply();
                        brandbook.edit().putString("sp_genericBook", "").apply();
                        brandbook.edit().putString("bookmark", "").apply();
                    }
                    dbFile.delete();
                }
            } catch (Exception e) {
                Log.d("Exception : ", String.valueOf(e.getMessage()));
            }
        }

        setContentView(R.layout.splash);
        ((TextView) findViewById(R.id.app_name_first_part)).setTextSize(50);
        ((TextView) findViewById(R.id.app_name_second_part)).setTextSize(50);

        mLogInStatus = SharedPrefs.getString(this, "login");

        // ANDROID_ID is stored only when no non-empty unique_id is saved yet, so the first value
        // seen is kept across launches.
        unique_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (unique_id != null) {
            if ((AppUtils.getString(SplashActivity.this, "unique_id") == null)
                    || (AppUtils.getString(SplashActivity.this, "unique_id").equalsIgnoreCase(""))) {
                AppUtils.setString(SplashActivity.this, "unique_id", unique_id);
            }
        }
        Log.e("unique_id", AppUtils.getString(SplashActivity.this, "unique_id"));

        moveActivitySplashTimeOut();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Observer callbacks from DbObservable; this screen registers for them in onCreate but takes
     * no action when they arrive.
     */
    @Override
    public void updateDBObserver(boolean isUpdated) {

    }

    @Override
    public void update(Object arg) {

    }


    @Override
    public void updateObserverProgress(int progress) {

    }
}
