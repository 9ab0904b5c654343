package com.talbeno.pocketpill.pillreminder;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talbeno.pocketpill.ObservableHolder;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.TabletWithNameModel;

import org.joda.time.LocalDateTime;

/**
 * The application: starts the shared database observable, holds the analytics tracker, the
 * Google sign-in set-up and the date picked in the week calendar, and maps the stored tablet
 * form, shape and colour indices to their icons, names and colours.
 */
public class MedstacApplication extends Application {

    private static MedstacApplication sInstance;

    /**
     * Index = stored tablet shape; the same order as the shape chooser of DrugAddEditActivity.
     */
    private static final TabletWithNameModel[] TABLET_SHAPES = {
            new TabletWithNameModel(R.drawable.ic_circular_tablet, "Circular"),
            new TabletWithNameModel(R.drawable.ic_square_tablet, "Square"),
            new TabletWithNameModel(R.drawable.ic_oblong_tablet, "Oblong"),
            new TabletWithNameModel(R.drawable.ic_oval_tablet, "Oval"),
            new TabletWithNameModel(R.drawable.ic_rectangle_tablet, "Rectangle"),
            new TabletWithNameModel(R.drawable.ic_diamond_tablet, "Diamond"),
            new TabletWithNameModel(R.drawable.ic_kidney_tablet, "Kidney"),
            new TabletWithNameModel(R.drawable.ic_octagon_tablet, "Octagon"),
            new TabletWithNameModel(R.drawable.ic_heart_tablet, "Heart"),
            new TabletWithNameModel(R.drawable.ic_hexagon_tablet, "Hexagon"),
            new TabletWithNameModel(R.drawable.ic_trapezoid_tablet, "Trapezoid"),
            new TabletWithNameModel(R.drawable.ic_other_tablet, "Other")};

    private Tracker mTracker;
    private GoogleSignInOptions mGoogleSignInOptions;
    private LocalDateTime mDate;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ObservableHolder.initInstance();
    }

    /**
     * Null before the application has been created.
     */
    public static MedstacApplication get() {
        return sInstance;
    }

    public static MedstacApplication getInstance() {
        return sInstance;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    public void trackScreenView(String screenName) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sign-in that asks for the e-mail address along with the basic profile.
     */
    public GoogleSignInOptions getGoogleSignInOptions() {
        if (mGoogleSignInOptions == null) {
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        }
        return mGoogleSignInOptions;
    }

    /**
     * A client for Google sign-in that the activity manages automatically.
     */
    public GoogleApiClient getGoogleApiClient(FragmentActivity activity,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
        return new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, getGoogleSignInOptions())
                .build();
    }

    public void setDate(LocalDateTime date) {
        mDate = date;
    }

    /**
     * Icon of a stored form (index into R.array.tablet_form): the tablet for form 0 ("Tablet"),
     * the generic pill for every other form.
     */
    public static int getIconForTheForm(int form) {
        return form == 0 ? R.drawable.ic_circular_tablet : R.drawable.ic_other_tablet;
    }

    /**
     * Colour of a stored colour index (into R.array.color_med).
     */
    public static int getColorOfTabletForAValue(int index) {
        return sInstance.getResources().getIntArray(R.array.color_med)[index];
    }

    /**
     * Name (R.array.color_med_names) of a colour of R.array.color_med; "none" for any other
     * colour.
     */
    public static String nameOfTheColorSelected(int color) {
        int[] colors = sInstance.getResources().getIntArray(R.array.color_med);
        String[] names = sInstance.getResources().getStringArray(R.array.color_med_names);
        for (int i = 0; i < colors.length && i < names.length; i++) {
            if (colors[i] == color) {
                return names[i];
            }
        }
        return "none";
    }

    public static TabletWithNameModel getTabletWithNameModelForAValue(int shape) {
        return TABLET_SHAPES[shape];
    }
}
