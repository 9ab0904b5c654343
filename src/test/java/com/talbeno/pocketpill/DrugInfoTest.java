/*
 * Robolectric tests that drive the drug dictionary screens against a database unpacked from a zip
 * fetched from the TestEnv server. They cover the generic monograph and its share action, the
 * brand list's sort and strength filters, bookmarking, brand rating through RateDrugActivity, and
 * combination drugs. Before each test, setUp builds the context, unpacks the database and
 * initialises AppPreferences, in that order. Tests open screens through open, which builds the
 * Intent extras, runs the activity to setup and then calls settle so posted work has run. Some
 * tests edit the brands table through OrmliteHelper before opening a screen, so the screen reads
 * the altered rows.
 */
package com.talbeno.pocketpill;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoDetailActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.RateDrugActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.updatePackage.GroupsDownloadTask;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: a generic's monograph, its brands (sort, strength filter, bookmark) and rating a brand. */
@RunWith(RobolectricTestRunner.class)
public class DrugInfoTest {
    /**
     * Context from TestEnv.setUp, reused by the helpers and by the direct database and preference
     * calls.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
        // Passing false unpacks only the drug database and skips the groups download, which runs
        // only when a caller passes true.
        loadDrugDb(c, false);
        AppPreferences.ini(c); // as the main screen (BottomBarActivity) does before any dictionary screen opens
    }

    /** The served drug database, unpacked by the app's FileUtils where the first download puts it; optionally the classes. */
    static void loadDrugDb(Context c, boolean groups) throws Exception {
        // A temp file holds the downloaded archive so that FileUtils can unpack it by path.
        File zip = File.createTempFile("content", ".zip");
        // Fetched over HTTP from the files route of the TestEnv server; try-with-resources closes
        // the stream before the unpack starts.
        try (InputStream in = new URL(TestEnv.server().baseUrl() + "files/content/1.zip").openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already made an empty file at
            // that path, and without it Files.copy throws FileAlreadyExistsException.
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The destination is the folder named by the database_src_floder string resource.
        FileUtils.extractFolder(zip.getPath(), c.getString(R.string.database_src_floder));
        if (groups) {
            GroupsDownloadTask task = new GroupsDownloadTask(c);
            // Runs on the thread pool executor rather than the serial default; the wait below
            // holds the caller until the task's status is FINISHED.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            TestEnv.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
    }

    static void settle() {
        // Advances the main looper's clock by 200 ms and runs whatever is due, so posted and
        // briefly delayed work has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void infoScreenShowsTheGenericsSectionsAndShares() throws Exception {
        // Generic 1 opened from the generic side (brand 0, tab 0), so the monograph sections are
        // shown.
        DrugInfoActivity a = open(1, 0, "Paracetamol", false);
        assertEquals("Fever, mild to moderate pain", text(a, R.id.txt_indication_title));
        assertEquals("Indications", text(a, R.id.txt_indication_title_heading));
        assertEquals("Analgesics", text(a, R.id.txt_therapy_grp_title));
        assertEquals("500 mg to 1 g every 4 to 6 hours, at most 4 g a day", text(a, R.id.txt_missed_dosage_title));
        assertEquals("Generally safe", text(a, R.id.txt_pregnancy_title));
        assertEquals("1 to 4 hours", text(a, R.id.txt_drug_storage));
        // Clicking the pregnancy row must leave a BottomSheetDialog showing, read from the latest
        // dialog Robolectric recorded.
        a.findViewById(R.id.pregancy_relative_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());

        shadowOf(a).clickMenuItem(R.id.action_share);
        settle();
        String shared = null;
        // Every started activity is drained because other intents may come before the chooser; the
        // loop ends when getNextStartedActivity returns null.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            // Only a chooser wrapping a text that starts with the generic name and a dash counts,
            // and the last match wins.
            if (Intent.ACTION_CHOOSER.equals(i.getAction()) && inner != null
                    && inner.getStringExtra(Intent.EXTRA_TEXT).startsWith("Paracetamol-")) {
                shared = inner.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        // The shared text is the name, a dash, then the indication, so "Paracetamol-" followed by
        // the indication checked above must lead it.
        assertTrue(shared, shared != null && shared.startsWith("Paracetamol-Fever, mild to moderate pain."));
    }

    @Test
    public void sharingADrugNoLongerInTheDatabaseDoesNothing() throws Exception {
        List<Throwable> crashes = new ArrayList<>(); // what would end the app on a device
        Thread.UncaughtExceptionHandler host = Thread.currentThread().getUncaughtExceptionHandler();
        // Uncaught exceptions on this thread are collected into crashes instead of ending the run;
        // finally restores the previous handler for later tests.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // The test relies on generic id 50 having no row in the unpacked database.
            DrugInfoActivity a = open(50, 0, "Zetamol", false);
            shadowOf(a).clickMenuItem(R.id.action_share);
            settle();
            // Sharing must start no activity at all.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(host);
        }
        // Comparing with an empty list puts any recorded throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void brandListSortsAndFiltersByStrength() throws Exception {
        DrugInfoActivity a = open(5, 0, "Amoxicillin", false);
        ListView list = a.findViewById(R.id.lv_brands_detail);
        // The brand list fills asynchronously, so the test waits for its three rows before reading
        // them.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        settle();
        // Default order is Moxacure 250, dummyBrand, Amoxitab 500, the same order that the price
        // sort gives below.
        assertEquals(Arrays.asList("Moxacure 250", "dummyBrand", "Amoxitab 500"), names(list));

        Spinner sort = a.findViewById(R.id.spinner1);
        // Position 3 sorts by name. dummyBrand lands between Amoxitab and Moxacure, which a
        // case-sensitive comparison would not give, since 'd' sorts after 'M' in character codes.
        sort.setSelection(3); // name
        settle();
        assertEquals(Arrays.asList("Amoxitab 500", "dummyBrand", "Moxacure 250"), names(list));
        sort.setSelection(1); // price
        settle();
        assertEquals(Arrays.asList("Moxacure 250", "dummyBrand", "Amoxitab 500"), names(list));

        Spinner strength = a.findViewById(R.id.spinner2);
        // The strength spinner holds a hint at 0, each distinct strength, then a clear entry.
        // Position 2 (500 mg) leaves only Amoxitab 500, and position 3 restores all three rows.
        assertEquals(Arrays.asList("Strength", "250 mg", "500 mg", "Clear Filters"), items(strength));
        strength.setSelection(2);
        settle();
        assertEquals(Arrays.asList("Amoxitab 500"), names(list));
        strength.setSelection(3);
        settle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void brandWithoutPriceOrPriorityListsLastAndSortsByPrice() throws Exception {
        // Inserts brand 20 for generic 5 with empty MRP and Priority, so both the default order
        // and the price order must place a row that lacks those values.
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("insert into brands (_id, Name, MRP, Strength, Packing, Country,"
                + " Priority, Company, Form, Generic_id, IsActive, IsCombination, versionNo, isVerified, serverKey)"
                + " values (20, 'Amoxinew 250', '', '250 mg', '10 capsules', 'India', '', 'Acme Pharma', 'Capsule', 5, 1, 0, 1, 1, '7020')");
        DrugInfoActivity a = open(5, 0, "Amoxicillin", false);
        ListView list = a.findViewById(R.id.lv_brands_detail);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 4);
        settle();
        // The new row comes last in the default order and must stay last after sorting by price.
        assertEquals(Arrays.asList("Moxacure 250", "dummyBrand", "Amoxitab 500", "Amoxinew 250"), names(list));
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(1); // price
        settle();
        assertEquals(Arrays.asList("Moxacure 250", "dummyBrand", "Amoxitab 500", "Amoxinew 250"), names(list));
    }

    @Test
    public void brandOpenedFromItsRowComesFirstAndCanBeBookmarked() throws Exception {
        // Opened from brand 10's row with tab 1 and SwitchTab set.
        DrugInfoActivity a = open(5, 10, "Amoxicillin", true);
        ListView list = a.findViewById(R.id.lv_brands_detail);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        settle();
        // The opened brand is moved to the top, although Amoxitab 500 is third in the default
        // order.
        assertEquals("Amoxitab 500", names(list).get(0));

        // Row 0's view is built straight from the adapter rather than from the laid-out list, and
        // then its bookmark control is clicked.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.bookmark_relative).performClick();
        List<String> bookmarked = new ArrayList<>();
        for (NamedEntity e : AppPreferences.getAllBookmark(c)) {
            bookmarked.add(e.getType() + ":" + e.get_id() + ":" + e.getName());
        }
        // Exactly one bookmark must exist, recorded as type brands, id 10 and the brand's name.
        assertEquals(Arrays.asList("brands:10:Amoxitab 500"), bookmarked); // the bookmarks screen: SearchTest
    }

    @Test
    public void brandWithoutAStrengthOpenedFromItsRowKeepsTheListWhenSorted() throws Exception {
        // The opened brand's Strength is nulled before opening, so the name sort must still keep
        // all three rows and place that brand by name.
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("update brands set Strength = null where _id = 10");
        DrugInfoActivity a = open(5, 10, "Amoxicillin", true);
        ListView list = a.findViewById(R.id.lv_brands_detail);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        settle();
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(3); // name
        settle();
        assertEquals(Arrays.asList("Amoxitab 500", "dummyBrand", "Moxacure 250"), names(list));
    }

    @Test
    public void ratingNeedsSignInNetworkAndBothRatingsThenPosts() throws Exception {
        // opened without a brand, the Brands tab offers no rating
        assertEquals(View.GONE, open(5, 0, "Amoxicillin", false).findViewById(R.id.rateBrandlayout).getVisibility());
        // Opened from brand 9, so the rate row shows, and clicking it must start RateDrugActivity.
        DrugInfoActivity a = open(5, 9, "Amoxicillin", true);
        a.findViewById(R.id.rateBrandlayout).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(RateDrugActivity.class.getName(), rate.getComponent().getClassName());

        // Built from the captured intent with no user signed in, so submit must show the sign-in
        // toast.
        RateDrugActivity r = Robolectric.buildActivity(RateDrugActivity.class, rate).setup().get();
        assertEquals("You have to be logged in to submit drug rating", submit(r));

        TestEnv.signIn(c, "9100001010");
        // Rebuilt after sign-in so that the new activity reads the signed-in user.
        r = Robolectric.buildActivity(RateDrugActivity.class, rate).setup().get();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved, cleared for one submit and then restored, so the later
        // checks run online.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Please check your internet connection", submit(r));
        shadowOf(cm).setActiveNetworkInfo(network);
        // The checks fire in a fixed order (sign-in, network, satisfaction, side effects), and
        // each submit shows only the first failing check's toast.
        assertEquals("Please select satisfaction rating", submit(r));
        // As the assertions below show, very happy is stored as satisfactionLevel 5 and neutral as
        // sideEffects 3.
        r.findViewById(R.id.veryhappyRatefeelIv).performClick();
        assertEquals("Please select side effects rating", submit(r));
        r.findViewById(R.id.neutralSideEffects).performClick();

        // Clicked directly instead of through submit, so the test can wait for the activity to
        // finish before reading the toast.
        r.findViewById(R.id.submitBtn).performClick();
        RateDrugActivity rated = r;
        TestEnv.waitFor(rated::isFinishing);
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        JsonObject review = null;
        // Reads the server's ratings field and keeps the last entry whose brandServerKey is 7009,
        // the key the rated brand is expected to carry.
        for (JsonObject o : serverList("ratings")) {
            if ("7009".equals(o.get("brandServerKey").getAsString())) {
                review = o;
            }
        }
        assertEquals(5, review.get("satisfactionLevel").getAsInt());
        assertEquals(3, review.get("sideEffects").getAsInt());
    }

    @Test
    public void combinationListsItsComponentsAndOpensTheirMonograph() throws Exception {
        // Combination 3 opened on tab 0.
        Intent i = new Intent(c, CombinationsDrugInfoActivity.class).putExtra("_id", 3L)
                .putExtra("Name", "Paracetamol+Caffeine").putExtra("TabIndex", 0);
        CombinationsDrugInfoActivity a = Robolectric.buildActivity(CombinationsDrugInfoActivity.class, i).setup().get();
        settle();
        ListView parts = a.findViewById(R.id.lv_genericdrugs);
        assertEquals(Arrays.asList("Paracetamol", "Caffeine"), items(parts));
        // Clicking position 1 (Caffeine) must start the detail activity, which shows that
        // component's own indication.
        parts.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CombinationsDrugInfoDetailActivity.class.getName(), detail.getComponent().getClassName());

        CombinationsDrugInfoDetailActivity d = Robolectric.buildActivity(CombinationsDrugInfoDetailActivity.class, detail).setup().get();
        assertEquals("Fatigue, adjunct to analgesics", ((TextView) d.findViewById(R.id.txt_indication_title)).getText().toString());
    }

    /**
     * With fromBrand the intent carries brandId, tab 1 and SwitchTab; otherwise brandId is
     * ignored, and brandid 0 and tab 0 are put instead.
     */
    private DrugInfoActivity open(long genericId, long brandId, String name, boolean fromBrand) {
        Intent i = new Intent(c, DrugInfoActivity.class).putExtra("_id", genericId).putExtra("Name", name);
        if (fromBrand) {
            i.putExtra("brandid", brandId).putExtra("TabIndex", 1).putExtra("SwitchTab", true);
        } else {
            i.putExtra("brandid", 0).putExtra("TabIndex", 0);
        }
        // setup runs the activity through create, start, resume and visible, and settle then lets
        // posted work run.
        DrugInfoActivity a = Robolectric.buildActivity(DrugInfoActivity.class, i).setup().get();
        settle();
        return a;
    }

    private static String submit(RateDrugActivity r) {
        // Resets the recorded toasts first so that the returned text belongs to this click, or is
        // null if the click showed none.
        ShadowToast.reset();
        r.findViewById(R.id.submitBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(DrugInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads every item from the adapter, laid out or not; each item must be a NamedEntity, or
        // the cast throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((NamedEntity) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private static List<String> items(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each item is turned into text with String.valueOf, so spinner entries and list
            // entries compare as their toString text.
            out.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return out;
    }

    /** What the stand-in server stored under that name (it has no read route for ratings or suggestions). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> serverList(String name) throws Exception {
        // getDeclaredField on the server's runtime class finds only fields that class declares
        // itself; setAccessible lets a private field be read, and the list it holds is returned as
        // is.
        Field f = TestEnv.server().getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (List<JsonObject>) f.get(TestEnv.server());
    }
}
