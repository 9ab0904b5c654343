package com.talbeno.pocketpill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talbeno.pocketpill.drugdictionary.activities.BrandPriceEstimatorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.NotificationActivity;
import com.talbeno.pocketpill.drugdictionary.activities.OnBoardingUserWithUserSegregationActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SplashActivity;
import com.talbeno.pocketpill.drugdictionary.activities.StudentDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.activities.WebViewActivity;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.fragments.BookAppointmentFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.HomeFragment;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.updatePackage.GroupsDownloadTask;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.epharmacy.activities.OrderDetailsActivity;
import com.talbeno.pocketpill.pillreminder.SettingsActivity;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;
import com.talbeno.pocketpill.pillreminder.customappclass.DrugListPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7 (the start: Splash, onboarding, the main screen and its start-up work) and the shared-class rules of
 * issue 5 that these jobs rest on (the shared store, the event bus, the service factory;
 * zip extraction: DrugDatabaseTest's first download).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Replaced before every test, so no state carried on this field leaks between tests.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        // Runs before each test: it drops the static database helpers, re-points the URLs at the
        // shared server and relinks the databases folder.
        c = TestEnv.setUp();
    }

    private static String next(android.app.Activity a) {
        // Pops one intent off the shadow's queue, so two calls return two different starts; if
        // nothing was started, getComponent is called on null and throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private File dbFile() {
        // Built by plain string concatenation, so any separator between folder and file name has
        // to come from the resources themselves.
        return new File(c.getString(R.string.database_src_floder) + c.getString(R.string.new_database_name));
    }

    /** A main screen whose database is set up, so that it starts no download. */
    private BottomBarActivity mainScreen(Intent intent) {
        AppUtils.setString(c, "db_status", "completed");
        BottomBarActivity a = Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get();
        // Idling runs the work that creation posted to the main looper, so callers see a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void pick(BottomBarActivity a, int drawerItem) {
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // Idling runs whatever the menu handler posted before the caller reads the next started
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in server has received (read under its own lock). */
    @SuppressWarnings("unchecked")
    private static <T> T served(String field) throws Exception {
        StubServer s = TestEnv.server();
        // Reflection on the private field; the unchecked cast to T means a wrong type only fails
        // as a ClassCastException at the caller's assignment.
        Field f = StubServer.class.getDeclaredField(field);
        f.setAccessible(true);
        // The lock is the server object itself, but the value returned is the live field, so a
        // caller that iterates it does so outside the lock.
        synchronized (s) {
            return (T) f.get(s);
        }
    }

    // ---------------------------------------------------------------- app start

    @Test
    public void splashStoresTheDeviceIdOnce() {
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "device-first");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("device-first", AppUtils.getString(c, "unique_id"));
        // A second Splash sees a different ANDROID_ID; the stored unique_id must still hold the
        // first one.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "device-second");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("device-first", AppUtils.getString(c, "unique_id"));
    }

    @Test
    public void splashResetsDataOnlyWhenTheDatabaseWasNeverMarkedComplete() throws Exception {
        UserInfo user = new UserInfo();
        user.fullName = "Reset Me";
        AppPreferences.setUser(c, user);
        // Seeds search history and the three bookmark keys in the two preference files that Splash
        // clears.
        c.getSharedPreferences("medstac", 0).edit().putString("search_history", "[{\"name\":\"x\"}]").apply();
        SharedPreferences book = c.getSharedPreferences("MyAppSharedPrefs", 0);
        book.edit().putString("sp_brandBook", "b").putString("sp_genericBook", "g").putString("bookmark", "k").apply();

        // marked complete: everything stays
        assertTrue(dbFile().createNewFile());
        // With the status "completed", a Splash start must leave the database file and the user in
        // place.
        AppUtils.setString(c, "db_status", "completed");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(dbFile().exists());
        assertEquals("Reset Me", AppPreferences.getUser(c).fullName);

        // never marked complete: the file, the user, the search history and the bookmarks go
        AppUtils.setString(c, "db_status", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(dbFile().exists());
        assertNull(AppPreferences.getUser(c));
        // The cleared keys hold empty strings rather than being removed, which is why the default
        // null would make these assertions fail.
        assertEquals("", c.getSharedPreferences("medstac", 0).getString("search_history", null));
        assertEquals("", book.getString("sp_brandBook", null));
        assertEquals("", book.getString("sp_genericBook", null));
        assertEquals("", book.getString("bookmark", null));
    }

    // ---------------------------------------------------------------- onboarding

    /** Issue 5, the shared store: onboarding writes "newUserType" through AppUtils, readers use SharedPrefs. */
    @Test
    public void firstRunOnboardingChoiceOpensMainScreenAndTheNextStartGoesStraightThere() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash moves on after a delay; idling the looper two seconds is enough for it to start
        // onboarding and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(OnBoardingUserWithUserSegregationActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());

        OnBoardingUserWithUserSegregationActivity a = Robolectric.buildActivity(OnBoardingUserWithUserSegregationActivity.class).setup().get();
        // The non-medical card stores "Others" as the user type and goes straight to the main
        // screen.
        a.findViewById(R.id.non_medical_CV).performClick();
        assertEquals(BottomBarActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        assertEquals("Others", SharedPrefs.getString(c, "newUserType"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the type now stored, the same two-second wait leads Splash to the main screen
        // instead of onboarding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomBarActivity.class.getName(), next(splash));
    }

    /** The Pharmacist card is taken in startUpLooksUpTheIp..., the Doctor card in SignInTest. */
    @Test
    public void medicalCardSwapsInItsSubChoicesAndBackSwapsThemOut() {
        OnBoardingUserWithUserSegregationActivity a = Robolectric.buildActivity(OnBoardingUserWithUserSegregationActivity.class).setup().get();
        View main = a.findViewById(R.id.listViewContainer);
        View medical = a.findViewById(R.id.medical_linear);
        a.findViewById(R.id.medical_CV).performClick();
        // The medical card hides the main list and shows the sub-choices; back then reverses the
        // swap without finishing the activity.
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, medical.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, medical.getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.medical_CV).performClick();
        // Student is one of the medical sub-choices; it also sets the userseggregation flag
        // checked below.
        a.findViewById(R.id.student_CV).performClick();
        assertEquals(StudentDetailsActivity.class.getName(), next(a));
        assertEquals("Student", SharedPrefs.getString(c, "newUserType"));
        assertTrue(SharedPrefs.getBoolean(c, "userseggregation"));
    }

    // ---------------------------------------------------------------- main screen

    @Test
    public void bottomBarTabsShowTheirScreens() throws Exception {
        final BottomBarActivity a = mainScreen(new Intent());
        // Applies pending fragment commits so findFragmentByTag can see the home fragment.
        a.getFragmentManager().executePendingTransactions();
        assertTrue(a.getFragmentManager().findFragmentByTag(BottomBarActivity.TAG_HOME) instanceof HomeFragment);

        a.findViewById(R.id.recent_item).performClick();
        a.getFragmentManager().executePendingTransactions();
        assertTrue(a.getFragmentManager().findFragmentByTag(BottomBarActivity.TAG_DRUG_LIST_PAGER) instanceof DrugListPagerFragment);

        // The event is delivered asynchronously, so waitFor pumps the looper until the services
        // tab shows as selected.
        EventBus.send("services");
        TestEnv.waitFor(() -> a.findViewById(R.id.services_item).isSelected());

        // A "redirecttab" extra of "3" selects the services tab while the screen is being created.
        BottomBarActivity b = mainScreen(new Intent(c, BottomBarActivity.class).putExtra("redirecttab", "3"));
        assertTrue(b.findViewById(R.id.services_item).isSelected());
    }

    /** A tap on the home list's header, beside the shortcuts, leaves home in place; a news row opens its page. */
    @Test
    public void homeHeaderTapStaysAndANewsRowOpensItsPage() throws Exception {
        AppUtils.setString(c, "newUserType", "Doctor");
        BottomBarActivity a = mainScreen(new Intent());
        a.getFragmentManager().executePendingTransactions();
        ListView list = (ListView) a.findViewById(R.id.news_feed_list);
        // Waits for rows beyond the first two, which shows the feed has been loaded from the
        // server.
        TestEnv.waitFor(() -> list.getAdapter().getCount() > 2);
        // Drains the intents started so far, so the null check below sees only what the header tap
        // starts.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        // Position 0 is the header; tapping it must start nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Position 1 is the first news row, which opens WebViewActivity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(WebViewActivity.class.getName(), next(a));
    }

    /** Issue 5, the event bus: the home tab's menu icon sends "NavAction", which the main screen answers. */
    @Test
    public void drawerItemsOpenTheirScreensAndAskGuestsToSignIn() throws Exception {
        final BottomBarActivity a = mainScreen(new Intent());
        final DrawerLayout drawer = a.findViewById(R.id.navigation_drawer);
        a.getFragmentManager().executePendingTransactions();
        a.findViewById(R.id.nav_icon).performClick();
        // A 10x10 bitmap is enough, since the drawing only has to advance the drawer's slide.
        final Canvas screen = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        TestEnv.waitFor(() -> {
            // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(screen);
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        TextView header = ((NavigationView) a.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.user_name);
        // With no user signed in, the drawer header reads "Guest" and a tap on it opens sign-in.
        assertEquals("Guest", header.getText().toString());
        header.performClick();
        Intent signIn = shadowOf(a).getNextStartedActivity();
        assertEquals(UserTypeSelectionActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("splash_redirection", false));

        // For a guest, each of these items leads to sign-in with splash_redirection set instead of
        // its own screen.
        int[] signInFirst = {R.id.my_orders, R.id.myDoctors};
        for (int item : signInFirst) {
            pick(a, item);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(UserTypeSelectionActivity.class.getName(), i.getComponent().getClassName());
            assertTrue(i.getBooleanExtra("splash_redirection", false));
        }
        pick(a, R.id.notificationDrawerIC);
        assertEquals(NotificationActivity.class.getName(), next(a));
        pick(a, R.id.priceCalculator);
        assertEquals(BrandPriceEstimatorActivity.class.getName(), next(a));
        pick(a, R.id.settings_item);
        assertEquals(SettingsActivity.class.getName(), next(a));
        pick(a, R.id.send_feedback);
        // Feedback opens a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND mail intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        pick(a, R.id.rate_app);
        // Rate opens a market URI built from the package name.
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.talbeno.pocketpill", rate.getDataString());
    }

    /** The signed-in header (name, profile) and log out are in SignInTest. */
    @Test
    public void drawerOpensOrdersAndDoctorsWhenSignedIn() {
        TestEnv.signIn(c, "9000000701");
        BottomBarActivity a = mainScreen(new Intent());
        pick(a, R.id.my_orders);
        assertEquals(OrderDetailsActivity.class.getName(), next(a));
        pick(a, R.id.myDoctors);
        assertEquals(BookAppointmentFragment.class.getName(), next(a));
    }

    @Test
    public void backTwiceExits() {
        BottomBarActivity a = mainScreen(new Intent());
        // The first back press only shows the toast; the second one finishes the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // ---------------------------------------------------------------- start-up work

    /**
     * A database present but no classes recorded: the classification download. (The first download and the
     * next start's UpdateService: DrugDatabaseTest.firstStartDownloadsDatabaseAndClassesOnce.)
     */
    @Test
    public void aStartWithTheDatabaseButNoClassesDownloadsTheClassification() throws Exception {
        // An empty database file with no status stored: the start skips the first download but
        // still fetches the classes, and the test waits for the GROUPS_DOWNLOADED key to appear.
        assertTrue(dbFile().createNewFile());
        Robolectric.buildActivity(BottomBarActivity.class).setup();
        TestEnv.waitFor(() -> AppPreferences.getAll(c).contains(GroupsDownloadTask.GROUPS_DOWNLOADED));
    }

    /**
     * The public-IP look-up and the analytics uploads. Issue 5: the bookmarks go through ServiceFactory's
     * X-Auth-Token (the server refuses them without it) at the base-URL setting; the device details carry the
     * profession that onboarding wrote through AppUtils and BottomBarActivity reads through SharedPrefs.
     */
    @Test
    public void startUpLooksUpTheIpAndUploadsAnalyticsAndDeviceDetails() throws Exception {
        TestEnv.signIn(c, "9000000702");
        // The bookmarks on the server are keyed by this user id.
        final String userId = AppPreferences.getUser(c).userId;
        AppPreferences.ini(c);
        Brands brand = new Brands();
        brand.setName("StartBrand702");
        // Queues a brand for the bookmark upload and a search result for the search-history
        // upload.
        AppPreferences.addByBrandDataAnalysis(c, brand);
        NamedEntity opened = new NamedEntity();
        opened.name = "StartSearch702";
        AppUtils.persistSearchResult(opened, c);
        AppUtils.setString(c, "unique_id", "device-702");
        AppUtils.setString(c, "fcm_token", "fcm-702");
        OnBoardingUserWithUserSegregationActivity onboarding = Robolectric.buildActivity(OnBoardingUserWithUserSegregationActivity.class).setup().get();
        // Choosing medical, then pharmacist, stores "Pharmacist" as the profession sent with the
        // device details.
        onboarding.findViewById(R.id.medical_CV).performClick();
        onboarding.findViewById(R.id.pharmacistl_CV).performClick();

        AppUtils.setString(c, "db_status", "completed");
        ActivityController<BottomBarActivity> main = Robolectric.buildActivity(BottomBarActivity.class).setup();
        TestEnv.waitFor(() -> "127.0.0.1".equals(AppUtils.getString(c, "ipAddress")));
        TestEnv.waitFor(() -> {
            Map<String, JsonArray> bookmarks = served("bookmarks");
            return bookmarks.containsKey(userId) && bookmarks.get(userId).toString().contains("StartBrand702");
        });
        // The pending search history is emptied once it has been uploaded; the default "x" keeps a
        // missing key from passing.
        TestEnv.waitFor(() -> c.getSharedPreferences("medstac", 0).getString("search_history_analysis", "x").isEmpty());
        List<JsonObject> history = served("drugHistory");
        boolean sent = false;
        for (JsonElement h : history) {
            JsonObject o = h.getAsJsonObject();
            // |= keeps sent true once any recorded entry matches both the drug name and the device
            // id.
            sent |= "StartSearch702".equals(o.get("drugName").getAsString()) && "device-702".equals(o.get("deviceID").getAsString());
        }
        assertTrue(sent);

        // The device details are awaited only after pause, so the test depends on pause to send
        // them.
        main.pause();
        TestEnv.waitFor(() -> ((Map<String, JsonObject>) served("devices")).containsKey("device-702"));
        JsonObject device = ((Map<String, JsonObject>) served("devices")).get("device-702");
        // Each field checks one source: the profession from onboarding, the token stored above,
        // and the looked-up IP.
        assertEquals("Pharmacist", device.get("userProfession").getAsString());
        assertEquals("fcm-702", device.get("fcmToken").getAsString());
        assertEquals("127.0.0.1", device.get("ipAddress").getAsString());
    }
}
