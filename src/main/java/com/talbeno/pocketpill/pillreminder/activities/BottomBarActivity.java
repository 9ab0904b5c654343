/*
 * Hosts the app's main screen. A bottom bar swaps a home fragment and a pill-reminder pager in one
 * content frame, and a navigation drawer opens the other screens. onCreate prepares or updates the
 * local drug database, reads the launch extras, wires the drawer, the tab listener and an
 * event-bus subscription, and picks the first tab from the "redirecttab" extra before it fills the
 * drawer header. Bookmark and search-history analytics kept in preferences are turned into upload
 * records and sent when a connection exists, both in onCreate and in onPause, which also sends
 * device details. Stored analytics are blanked only after a successful reply. The bus subscription
 * made in onCreate is released in onDestroy.
 */
package com.talbeno.pocketpill.pillreminder.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.plus.PlusOneButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.DeviceInfo;
import com.talbeno.pocketpill.drugdictionary.model.DrugInfo;
import com.talbeno.pocketpill.drugdictionary.model.DrugRecord;
import com.talbeno.pocketpill.drugdictionary.model.StatusResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.activities.BrandPriceEstimatorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.NotificationActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.fragments.BookAppointmentFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.HomeFragment;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.updatePackage.DatabaseUpdater;
import com.talbeno.pocketpill.drugdictionary.updatePackage.GroupsDownloadTask;
import com.talbeno.pocketpill.drugdictionary.updatePackage.UpdateService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.BrandBookmark;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.drugdictionary.util.NodeJsRegistration;
import com.talbeno.pocketpill.epharmacy.activities.OrderDetailsActivity;
import com.talbeno.pocketpill.pillreminder.SettingsActivity;
import com.talbeno.pocketpill.pillreminder.customappclass.DrugListPagerFragment;
import com.talbeno.pocketpill.pillreminder.dose.DrugListFragment;
import com.talbeno.pocketpill.pillreminder.ui.customViewPager.WelcomeViewPagerActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Screen activity built on OrmliteBaseActivity with OrmliteHelper. Its fields hold views and
 * services that onCreate looks up or creates once, and that later callbacks reuse.
 */
public class BottomBarActivity extends OrmliteBaseActivity<OrmliteHelper> {

    /**
     * Tag used when the reminder pager replaces the content frame, so it can later be found by
     * tag.
     */
    public static final String TAG_DRUG_LIST_PAGER = "DrugListPagerFragmentCustom";
    /**
     * Tag given to every HomeFragment placed in the content frame, whether by a tab click, a bus
     * event or the initial setup.
     */
    public static final String TAG_HOME = "HomeFragment";

    /**
     * Store page link handed to the plus-one button in onCreate.
     */
    private static final String APPURL = "https://play.google.com/store/apps/details?id=com.talbeno.pocketpill";
    /**
     * Request code passed with APPURL when the plus-one button is initialized.
     */
    private static final int REQUEST_CODE = 0;

    public static final String COMPLETED = "completed";

    /**
     * Preference key whose value is compared, ignoring case, with COMPLETED. When the database
     * file is missing and the value differs, DatabaseUpdater runs.
     */
    public static final String DB_STATUS = "db_status";

    /**
     * Date taken from the launch extras and passed to DrugListPagerFragment.newInstance. It stays
     * null when the activity starts without extras.
     */
    private Date date;
    /**
     * Value of the "redirecttab" extra. "1", "2" and "3" select bottom-bar positions 0, 1 and 2,
     * and anything else falls back to the home fragment.
     */
    private String redirecttab = null;

    public static final String CURRENT_TAB = "current_tab";

    private static final String EXTRA_PREFERENCE_SCREEN = "rxdroid:preference_screen";
    /**
     * Extra that marks a launch from a notification; it is read into startedFromNotification.
     */
    public static final String EXTRA_STARTED_FROM_NOTIFICATION = "rxdroid:started_from_notification";

    private boolean startedFromNotification;

    private boolean showWelcome=false;

    /**
     * Index passed to each HomeFragment.newInstance call in this class.
     */
    public int mCurrentTab = 0;
    /**
     * Set on a back press and cleared by a delayed task 2000 ms later. A second press inside that
     * window lets the activity close.
     */
    private boolean doubleBackToExitPressedOnce;

    private DrawerLayout mDrawerLayout;
    private ClinicApi doctorAppointmentServices;
    TextView userNameView;
    ImageView avatarView;
    UserInfo userDTO;
    public HomeFragment mHomeFragment;
    NavigationView mNavigationView;
    BottomBar bottomBar;

    /**
     * Service created with the stored token. It is used only for the bookmark upload.
     */
    private PocketPillApi analyticsService;

    CleverTapAPI cleverTap;

    private PlusOneButton mPlusOneButton;


    BrandBookmark brandBookmark;

    String savedState;

    int resId;

    String ipAddress;
    /**
     * Device id read once in onCreate. uploadGcmData adds it to the device details only when it is
     * non-empty.
     */
    String unique_id;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private Subscription busSubscription;

    /**
     * Service created without a token. It carries the history and device-detail uploads.
     */
    private PocketPillApi analyticsServiceNodeJs;

    /**
     * Rebuilt from preferences in onCreate and again in each connected onPause, so it only holds
     * the most recent conversion.
     */
    List<DrugInfo> bookmarkAnalyticsDTOList = new ArrayList<>();
    List<DrugRecord> historyAnalyticsDTOList = new ArrayList<>();


    /**
     * Starts registration only when a user is stored but no node user is, so a guest never
     * triggers it and an already registered user skips it. onCreate calls it only when a
     * connection exists.
     */
    private void checkForNodeRegisterStatus() {
        if (AppPreferences.getUser(BottomBarActivity.this) != null) {
            if (AppPreferences.getNodeUserDTO(BottomBarActivity.this) == null) {
                NodeJsRegistration nr = new NodeJsRegistration(BottomBarActivity.this);
                nr.isUserAlreadyRegistered();

            }

        }
    }

    /**
     * Maps each stored bookmark to a DrugInfo with its name and type and an empty server key. A
     * null list gives an empty result, so the callers' size check skips the upload. For example,
     * two stored bookmarks give two records.
     */
    private List<DrugInfo> getListForBookmark(List<NamedEntity> allBookmarkAnalysis) {
        List<DrugInfo> bookmarkAnalyticsDTOListTemp = new ArrayList<>();

        if (allBookmarkAnalysis != null) {
            for (int i = 0; i < allBookmarkAnalysis.size(); i++) {
                DrugInfo bookmarkAnalyticsDTO = new DrugInfo();
                bookmarkAnalyticsDTO.drugServerKey = "";
                bookmarkAnalyticsDTO.drugName = allBookmarkAnalysis.get(i).getName();
                bookmarkAnalyticsDTO.mType = allBookmarkAnalysis.get(i).getType();
                bookmarkAnalyticsDTOListTemp.add(bookmarkAnalyticsDTO);
            }
        }
        return bookmarkAnalyticsDTOListTemp;
    }

    /**
     * Maps each history entry to a DrugRecord, stamped with the creator id, device id and IP
     * address. Each missing value becomes "". A null input, which Gson returns for an empty
     * history string, gives an empty list.
     */
    private List<DrugRecord> getListForHistory(List<NamedEntity> allHistoryAnalysis) {
        List<DrugRecord> historyAnalyticsDTOListTemp = new ArrayList<>();

        if (allHistoryAnalysis != null) {
            for (int i = 0; i < allHistoryAnalysis.size(); i++) {
                // The stored user is read again for every entry, so all records in one call carry
                // the same creator id, or "" for a guest.
                UserInfo dto = AppPreferences.getUser(BottomBarActivity.this);
                DrugRecord historyAnalyticsDTO = new DrugRecord();
                historyAnalyticsDTO.drugServerKey = "";
                historyAnalyticsDTO.drugName = allHistoryAnalysis.get(i).getName();
                historyAnalyticsDTO.mType = allHistoryAnalysis.get(i).getType();
                if (dto != null) {
                    historyAnalyticsDTO.createdBy = dto.userId;
                } else {
                    historyAnalyticsDTO.createdBy = "";
                }
                // Both a null and an empty stored device id end up as "", so the server always
                // receives a non-null field.
                if (AppUtils.getString(this, "unique_id") != null && !AppUtils.getString(this, "unique_id").equalsIgnoreCase("")) {
                    historyAnalyticsDTO.deviceID = AppUtils.getString(this, "unique_id");
                } else {
                    historyAnalyticsDTO.deviceID = "";
                }

                // The IP address comes from the lookup in getLocalIpAddress. That request is
                // asynchronous, so a first run may build records before any address is stored.
                if (AppUtils.getString(this, "ipAddress") != null && !AppUtils.getString(this, "ipAddress").equalsIgnoreCase("")) {
                    historyAnalyticsDTO.ipAddress = AppUtils.getString(this, "ipAddress");
                } else {
                    historyAnalyticsDTO.ipAddress = "";
                }

                historyAnalyticsDTOListTemp.add(historyAnalyticsDTO);
            }
        }
        return historyAnalyticsDTOListTemp;
    }

    /**
     * Reacts to string events on the shared bus. Work is subscribed on the io scheduler and
     * observed on the main thread, so each branch may touch views. Names are matched ignoring
     * case, and unknown events are ignored. onDestroy unsubscribes.
     */
    private void initializeEventBus() {
        // Because delivery is observed on the main thread, each handler runs as a posted task,
        // after onCreate has assigned the drawer, bottom bar and header views it uses.
        busSubscription = EventBus.toObserverable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // A fresh HomeFragment replaces the frame. commitAllowingStateLoss lets the
                // transaction go through even if the event arrives after the activity's state was
                // saved, where commit would throw.
                if (event.toString().equalsIgnoreCase("Downloaded_drug_refresh_fragment")) {
                    mHomeFragment = HomeFragment.newInstance(mCurrentTab);
                    getFragmentManager().beginTransaction().
                            replace(R.id.content_frame, mHomeFragment, TAG_HOME).commitAllowingStateLoss();
                } else if (event.toString().equalsIgnoreCase("NavAction")) {
                    // The same event toggles the drawer: it closes when open and opens when
                    // closed.
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                } else if (event.toString().equalsIgnoreCase("UpdateProfile")) {
                    // The header is only refreshed when there is an avatar URL, so the name is not
                    // updated for a user without one. The user is read again, as sign-in stored it.
                    userDTO = AppPreferences.getUser(BottomBarActivity.this);
                    if (userDTO != null && userDTO.avatarURL != null && !userDTO.avatarURL.isEmpty() && userDTO.avatarURL.length() > 0) {

                        Glide.with(getApplicationContext())
                                .load(userDTO.avatarURL)
                                .thumbnail(0.5f)
                                .placeholder(R.drawable.ic_profile_img)
                                .error(R.drawable.ic_profile_img)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(avatarView);
                        userNameView.setText(userDTO.fullName);
                    }
                } else if (event.toString().equalsIgnoreCase("services")) {
                    // Selects the third bottom-bar position without animation.
                    bottomBar.selectTabAtPosition(2, false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, this press closes it but still falls through to arm the exit
        // flag and show the toast. A press within the next 2000 ms then exits.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The handler is bound to the main thread's looper, so the reset runs on the UI thread
        // 2000 ms after the press that armed the flag.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottombar);
        // Both init calls run before any view or fragment is created, so the reminder fragments
        // shown later find them ready.
        com.talbeno.pocketpill.pillreminder.DoseTimeManager.init();

        com.talbeno.pocketpill.pillreminder.db.DoseEventDao.init();

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        // The token is read once here, so a token stored later is only seen when the activity is
        // created again.
        analyticsService = ServiceFactory.createService(PocketPillApi.class, AppPreferences.getPocketPillToken(this));
        analyticsServiceNodeJs = ServiceFactory.createService(PocketPillApi.class);

        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));

        Log.d("fcm_token", "" + AppUtils.getString(getApplicationContext(), "fcm_token"));

        try {
            // The database path is built from two string resources. Whether that file exists picks
            // between the update path and the first-install path.
            String path = getString(R.string.database_src_floder) + getString(R.string.new_database_name);
            File dbFile = new File(path);
            if (dbFile.exists()) {

                // With the database present but no preferences stored at all, the group list is
                // downloaded on the thread pool, and only when online. Otherwise the background
                // UpdateService is started.
                if (AppPreferences.getAll(BottomBarActivity.this).size() == 0) {
                    if (AppUtils.isDeviceOnline(this)) {
                        new GroupsDownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                } else {

                    startService(new Intent(BottomBarActivity.this, UpdateService.class));
                }
            } else {
                // With no database file, DatabaseUpdater runs unless an earlier run already
                // recorded COMPLETED. Any exception in this block is caught and ignored, so
                // start-up continues.
                String db_status = AppUtils.getString(this, DB_STATUS);
                if (!db_status.equalsIgnoreCase(COMPLETED)) {
                    new DatabaseUpdater(this).execute();
                }
            }
        } catch (Exception e) {

        }

        try {
            // If either exception is thrown, cleverTap stays null. Every event push below checks
            // for null first.
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        }
        org.codechimp.apprater.AppRater.app_launched(this, 5, 5, 7, 7);
        org.codechimp.apprater.AppRater.setDontRemindButtonVisible(false);

        userDTO = AppPreferences.getUser(BottomBarActivity.this);
        Bundle extras = getIntent().getExtras();
        // Without extras, date, savedState and redirecttab keep their defaults. The pager then
        // gets a null date and the home fragment is shown.
        if (extras != null) {
            startedFromNotification = extras.getBoolean(EXTRA_STARTED_FROM_NOTIFICATION);
            date = (Date) extras.getSerializable(DrugListFragment.ARG_DATE);
            savedState = extras.getString("refresh");
            redirecttab = extras.getString("redirecttab");
        }
        AppPreferences.ini(BottomBarActivity.this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        brandBookmark = new BrandBookmark(this);

        String s = getIntent().getStringExtra(EXTRA_PREFERENCE_SCREEN);
        // A name such as "@xml/name" becomes "xml/name" and is looked up in this package.
        // getIdentifier returns 0 when no resource matches. Without the extra, the settings screen
        // is used.
        if (s != null) {
            if (s.charAt(0) == '@') s = s.substring(1);
            resId = getResources().getIdentifier(s, null, getApplicationInfo().packageName);
        } else
            resId = R.xml.settings;

        initializeEventBus();

        if (showWelcome) {

            startActivity(new Intent(this, WelcomeViewPagerActivity.class));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

        // The button is wired to the store page link with REQUEST_CODE.
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button1);
        mPlusOneButton.setSize(3);
        mPlusOneButton.initialize(APPURL, REQUEST_CODE);

        // Starts the asynchronous IP lookup. Its result is stored for later history records and
        // device uploads, not for the ones built later in this method.
        getLocalIpAddress();

        unique_id = AppUtils.getString(this, "unique_id");

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every branch returns true, marking the clicked item as selected. An id not
                // listed here does nothing else.
                switch (item.getItemId()) {
                    case R.id.my_orders: {
                        mDrawerLayout.closeDrawers();
                        // Without the login flag, the user is sent to user-type selection with
                        // "splash_redirection" set, instead of the orders screen.
                        if (!SharedPrefs.getBoolean(BottomBarActivity.this, "user_login_status")) {
                            Intent intentUserLogin = new Intent(BottomBarActivity.this, UserTypeSelectionActivity.class);
                            intentUserLogin.putExtra("splash_redirection", true);
                            startActivity(intentUserLogin);
                        } else {
                            Intent intent = new Intent(BottomBarActivity.this, OrderDetailsActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                    case R.id.notificationDrawerIC: {
                        Intent intent = new Intent(BottomBarActivity.this, NotificationActivity.class);
                        startActivity(intent);
                        mDrawerLayout.closeDrawers();
                    }
                    break;

                    case R.id.myDoctors: {
                        mDrawerLayout.closeDrawers();
                        // The same login check as for orders guards the doctors entry.
                        if (!SharedPrefs.getBoolean(BottomBarActivity.this, "user_login_status")) {
                            Intent intentUserLogin = new Intent(BottomBarActivity.this, UserTypeSelectionActivity.class);
                            intentUserLogin.putExtra("splash_redirection", true);
                            startActivity(intentUserLogin);
                        } else {
                            Intent intent = new Intent(BottomBarActivity.this, (BookAppointmentFragment.class));
                            startActivity(intent);
                        }
                    }
                    break;

                    case R.id.priceCalculator: {
                        Intent intent = new Intent(BottomBarActivity.this, BrandPriceEstimatorActivity.class);
                        startActivity(intent);
                        mDrawerLayout.closeDrawers();

                        // The "Price Calculator" event is recorded with its source, only when the
                        // analytics client was created.
                        if (cleverTap != null) {
                            HashMap<String, Object> drawerClick = new HashMap<String, Object>();
                            drawerClick.put("Price Calculator", "Navigation bar");
                            cleverTap.event.push("Price Calculator", drawerClick);
                        }
                    }
                    break;

                    case R.id.send_feedback: {
                        // Builds a plain-text send intent with a fixed subject and recipient, and
                        // lets the user pick an app through a chooser.
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "pocketpill Android Feedback.");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        startActivity(Intent.createChooser(i, "Feedback"));
                        mDrawerLayout.closeDrawers();
                    }
                    break;

                    case R.id.rate_app: {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talbeno.pocketpill")));
                        mDrawerLayout.closeDrawers();
                    }
                    break;

                    case R.id.settings_item: {
                        Intent intent = new Intent(BottomBarActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        mDrawerLayout.closeDrawers();
                    }
                    break;

                    // Logout clears the login flag, the stored token and user, and closes this
                    // screen.
                    case R.id.logout: {
                        SharedPrefs.setBoolean(BottomBarActivity.this, "user_login_status", false);
                        AppPreferences.logout(BottomBarActivity.this);
                        finish();
                    }
                    break;
                }
                return true;
            }
        });

        // Node registration needs the network, so it is skipped offline and tried again only on a
        // later onCreate.
        if (AppUtils.hasConnection(BottomBarActivity.this)) {
            checkForNodeRegisterStatus();
        }

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelected(int menuItemId) {
                // location_item shows a new HomeFragment, and recent_item shows the reminder pager
                // for the launch date and records an event. Other tab ids change nothing.
                switch (menuItemId) {
                    case R.id.location_item:
                        mHomeFragment = HomeFragment.newInstance(mCurrentTab);
                        getFragmentManager().beginTransaction().
                                replace(R.id.content_frame, mHomeFragment, TAG_HOME).commit();
                        break;
                    case R.id.recent_item:
                        getFragmentManager().beginTransaction().
                                replace(R.id.content_frame, DrugListPagerFragment.newInstance(date), TAG_DRUG_LIST_PAGER).commit();
                        if (cleverTap != null) {
                            HashMap<String, Object> drawerClick = new HashMap<String, Object>();
                            drawerClick.put("Pill Reminder", "bottom bar");
                            cleverTap.event.push("Pill Reminder", drawerClick);
                        }
                        break;
                }
            }
        });

        // The tab is chosen after the listener is set, so a selection made here uses the same
        // handling as a user tap.
        if (redirecttab != null) {
            if (redirecttab.equalsIgnoreCase("1")) {
                bottomBar.selectTabAtPosition(0, false);
            } else if (redirecttab.equalsIgnoreCase("2")) {
                bottomBar.selectTabAtPosition(1, false);
            } else if (redirecttab.equalsIgnoreCase("3")) {
                bottomBar.selectTabAtPosition(2, false);
            } else {
                // An unknown value falls back to showing the home fragment directly and making
                // position 0 the default, the same as having no extra.
                mHomeFragment = HomeFragment.newInstance(mCurrentTab);
                getFragmentManager().beginTransaction().
                        replace(R.id.content_frame, mHomeFragment, TAG_HOME).commit();
                bottomBar.setDefaultTabPosition(0);
            }
        } else {
            mHomeFragment = HomeFragment.newInstance(mCurrentTab);
            getFragmentManager().beginTransaction().
                    replace(R.id.content_frame, mHomeFragment, TAG_HOME).commit();
            bottomBar.setDefaultTabPosition(0);
        }

        // The drawer header is looked up only after the tab setup, so the userNameView and avatarView
        // fields stay null until this point.
        View headerLayout = mNavigationView.getHeaderView(0);
        userNameView = (TextView) headerLayout.findViewById(R.id.user_name);
        avatarView = (ImageView) headerLayout.findViewById(R.id.avatar);
        // The avatar is loaded only for a non-empty URL. Glide shows the profile drawable while
        // loading and again if loading fails.
        if (userDTO != null && userDTO.avatarURL != null && !userDTO.avatarURL.isEmpty() && userDTO.avatarURL.length() > 0)
            Glide.with(getApplicationContext())
                    .load(userDTO.avatarURL)
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.ic_profile_img)
                    .error(R.drawable.ic_profile_img)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(avatarView);

        // A logged-in user opens the profile screen, and anyone else goes to user-type selection.
        // The drawer closes either way.
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefs.getBoolean(BottomBarActivity.this, "user_login_status")) {
                    Intent intent = new Intent(BottomBarActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BottomBarActivity.this, UserTypeSelectionActivity.class);
                    intent.putExtra("splash_redirection", true);
                    startActivity(intent);
                }
                mDrawerLayout.closeDrawers();
            }
        });

        // This local variable hides the field of the same name. The header shows the stored full
        // name, or "Guest" when no user is stored.
        UserInfo userDTO = AppPreferences.getUser(BottomBarActivity.this);
        if (userDTO != null) {
            userNameView.setText(userDTO.fullName);
        } else {
            userNameView.setText("Guest");
        }
        List<NamedEntity> allBookmarkAnalysis = AppPreferences.getAllBookmarkAnalysis(BottomBarActivity.this);
        // The history is kept as JSON in the "medstac" preferences. The empty default makes Gson
        // return null, which getListForHistory turns into an empty list.
        String json = getSharedPreferences("medstac", Context.MODE_PRIVATE).getString("search_history_analysis", "");
        Type type = new TypeToken<List<NamedEntity>>() {
        }.getType();
        List<NamedEntity> allHistoryAnalysis = new Gson().fromJson(json, type);

        bookmarkAnalyticsDTOList = getListForBookmark(allBookmarkAnalysis);
        historyAnalyticsDTOList = getListForHistory(allHistoryAnalysis);

        // Each upload happens only with a non-empty list and a connection, so an empty store sends
        // no request.
        if (bookmarkAnalyticsDTOList != null && bookmarkAnalyticsDTOList.size() > 0 && AppUtils.hasConnection(BottomBarActivity.this)) {
            uploadBookmarkAnalytics(bookmarkAnalyticsDTOList);
        }
        if (historyAnalyticsDTOList != null && historyAnalyticsDTOList.size() > 0 && AppUtils.hasConnection(BottomBarActivity.this)) {
            uploadHistoryAnalytics(historyAnalyticsDTOList);
        }
    }

    /**
     * Sends the bookmark records in the background and handles the reply on the main thread. A
     * failure is replaced by a new StatusResponse, so the subscriber always runs. The two stored
     * bookmark-analysis keys are blanked only when success is true, and otherwise stay for the
     * next attempt.
     */
    private void uploadBookmarkAnalytics(List<DrugInfo> bookmarkAnalyticsDTOList) {

        if (analyticsService != null) {
            analyticsService.uploadBookmarks(bookmarkAnalyticsDTOList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, StatusResponse>() {
                @Override
                public StatusResponse call(Throwable throwable) {
                    return new StatusResponse();
                }
            }).subscribe(new Action1<StatusResponse>() {
                @Override
                public void call(StatusResponse uploadResultDTO) {
                    if (uploadResultDTO.success) {
                        SharedPreferences prefs = BottomBarActivity.this.getSharedPreferences("MyAppSharedPrefs", Context.MODE_PRIVATE);
                        String json_emp = "";
                        // Each key is written by its own apply call, so each is its own edit.
                        prefs.edit().putString("sp_brandBook_analysis", json_emp).apply();
                        prefs.edit().putString("sp_genericBook_analysis", json_emp).apply();
                    }
                }
            });
        }

    }

    /**
     * Does nothing unless a non-empty push token is stored. It builds the device details with ""
     * for a missing user id or IP address, and leaves the device id and profession unset when they
     * are empty. A reply is only logged on success, and errors are swallowed.
     */
    private void uploadGcmData() {
        if (AppUtils.getString(this, "fcm_token") != null && AppUtils.getString(this, "fcm_token").length() > 0) {
            DeviceInfo deviceInfo = new DeviceInfo();

            UserInfo dto = AppPreferences.getUser(getApplicationContext());
            if (dto != null && dto.userId != null) {
                deviceInfo.setUserId(dto.userId);
            } else {
                deviceInfo.setUserId("");
            }

            if (AppUtils.getString(this, "fcm_token") != null) {
                deviceInfo.setFcmToken(AppUtils.getString(this, "fcm_token"));
            }

            if (AppUtils.getString(this, "ipAddress") != null) {
                deviceInfo.setIpAddress(AppUtils.getString(this, "ipAddress"));
            } else {
                deviceInfo.setIpAddress("");
            }

            if (unique_id != null && !unique_id.equalsIgnoreCase("")) {
                deviceInfo.setDeviceID(unique_id);
            }

            // The app version sent with the device details is fixed here, not read from the
            // package.
            deviceInfo.setAppVersion("3.2.3");

            String user_type = SharedPrefs.getString(this, "newUserType");
            if (user_type != null && user_type.length() > 0) {
                deviceInfo.setUserProfession(user_type);
            }

            // Uses the token-less service, so the upload does not depend on a stored login token.
            if (analyticsServiceNodeJs != null) {
                analyticsServiceNodeJs.uploadDeviceDetails(deviceInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, StatusResponse>() {
                    @Override
                    public StatusResponse call(Throwable throwable) {
                        return new StatusResponse();
                    }
                }).subscribe(new Action1<StatusResponse>() {
                    @Override
                    public void call(StatusResponse uploadResultDTO) {
                        if (uploadResultDTO.success) {
                            Log.d("gcm upload", "true");
                        }
                    }
                });

            }
        }

    }

    /**
     * Sends the history records and, on a successful reply, blanks the stored history JSON. The
     * next conversion then yields an empty list and no second upload. On failure the history is
     * kept.
     */
    private void uploadHistoryAnalytics(List<DrugRecord> historyAnalyticsDTOList) {

        if (analyticsServiceNodeJs != null) {
            analyticsServiceNodeJs.uploadHistory(historyAnalyticsDTOList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, StatusResponse>() {
                @Override
                public StatusResponse call(Throwable throwable) {
                    return new StatusResponse();
                }
            }).subscribe(new Action1<StatusResponse>() {
                @Override
                public void call(StatusResponse uploadResultDTO) {
                    if (uploadResultDTO.success) {
                        SharedPreferences settings =
                                getSharedPreferences("medstac", Context.MODE_PRIVATE);
                        settings.edit().putString("search_history_analysis", "").apply();
                    }
                }
            });
        }
    }

    /**
     * Runs only with a connection. Each call creates its own request queue and sends a GET to the
     * configured lookup URL asking for JSON. The "ip" field of the reply is kept in the field and
     * in preferences, and errors are ignored.
     */
    public void getLocalIpAddress() {
        if (AppUtils.hasConnection(this)) {
            //RequestQueue initialized
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest ipRequest = new JsonObjectRequest(Request.Method.GET, AppPreferences.getIpLookupUrl(this) + "?format=json", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ipAddress = response.getString("ip");
                        AppUtils.setString(BottomBarActivity.this, "ipAddress", ipAddress);
                        Log.e("ip resonse", AppUtils.getString(BottomBarActivity.this, "ipAddress"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // 10000 ms timeout with 0 retries, so a slow or failed lookup simply leaves the
            // previous stored address in place.
            ipRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(ipRequest);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (AppUtils.hasConnection(BottomBarActivity.this)) {
            uploadGcmData();
            List<NamedEntity> allBookmarkAnalysis = AppPreferences.getAllBookmarkAnalysis(BottomBarActivity.this);
            String json = getSharedPreferences("medstac", Context.MODE_PRIVATE).getString("search_history_analysis", "");
            Type type = new TypeToken<List<NamedEntity>>() {
            }.getType();
            List<NamedEntity> allHistoryAnalysis = new Gson().fromJson(json, type);

            bookmarkAnalyticsDTOList = getListForBookmark(allBookmarkAnalysis);
            historyAnalyticsDTOList = getListForHistory(allHistoryAnalysis);

            if (bookmarkAnalyticsDTOList != null && bookmarkAnalyticsDTOList.size() > 0) {
                uploadBookmarkAnalytics(bookmarkAnalyticsDTOList);
            }
            if (historyAnalyticsDTOList != null && historyAnalyticsDTOList.size() > 0) {
                uploadHistoryAnalytics(historyAnalyticsDTOList);
            }
        }
    }

    @Override
    protected void onResume() {
        // Tells other bus listeners to reload the home history. The handler in this class has no
        // branch for this name.
        super.onResume();
        EventBus.send("loadHistoryHomeScreen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus handlers so they no longer touch this activity's views once it is
        // destroyed.
        busSubscription.unsubscribe();
    }

}
