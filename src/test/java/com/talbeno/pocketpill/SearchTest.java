/*
 * Robolectric tests that drive the dictionary's search screen, its bookmarks and history screen
 * and the home screen, against the drug database loaded in setUp and the test server reached
 * through TestEnv. Each test builds screens through search() and bookmarks(), which run the full
 * lifecycle setup and then settle pending work. It types queries with type() and reads results
 * back through tabTexts, view, list and names. Asynchronous loads are awaited with TestEnv.waitFor
 * on a condition, not with fixed delays. Started screens are checked through the shadow's next
 * started intent, and each read removes that intent from the queue, so a later assertNull sees
 * only intents started after the last read.
 */
package com.talbeno.pocketpill;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbeno.pocketpill.drugdictionary.activities.BookmarkActivity;
import com.talbeno.pocketpill.drugdictionary.activities.CompleteSearchResultActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SubGroupActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.model.DrugInfo;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.fragments.BookmarksFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.GenericDrugSearchFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.GroupSearchFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.RecentSearchesFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.SearchBrandsFragment;
import com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs.TabPageIndicator;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: search across the four tabs, suggesting a missing drug, bookmarks and recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Application context from TestEnv.setUp, used by every database, preference and sign-in call
     * in a test; setUp replaces it before each test.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        // The environment must exist before the database load and the preference setup that
        // follow, since both use this context.
        c = TestEnv.setUp();
        DrugInfoTest.loadDrugDb(c, true);
        AppPreferences.ini(c); // as the main screen (BottomBarActivity) does before any dictionary screen opens
    }

    /**
     * Typing "c" must fill all four tabs, and taps on brand and group rows must open the right
     * screens; only the brand tap shows up in history.
     */
    @Test
    public void queryFillsEachTabAndATapOpensTheDrugAndRecordsIt() throws Exception {
        CompleteSearchResultActivity a = search();
        type(a, "c");
        // Counts are read as strings from each tab's second text line; for "c" the expected counts
        // are Brand 2, Indication 1, Generic 1 and Class 2.
        TestEnv.waitFor(() -> Arrays.asList("2", "1", "1", "2").equals(counts(a)));
        assertEquals(Arrays.asList("Brand", "Indication", "Generic", "Class"), titles(a));
        assertEquals(Arrays.asList("Calpara 500", "Cafinol 100"), names(list(a, SearchBrandsFragment.class)));
        assertEquals(Arrays.asList("Caffeine"), names(list(a, GenericDrugSearchFragment.class)));

        // Row 0 of the brand tab is "Calpara 500", so the intent must carry 1 as both its "_id"
        // and its "brandid", plus the row name as "toolbarName".
        list(a, SearchBrandsFragment.class).performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DrugInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getLongExtra("_id", 0));
        assertEquals(1, next.getLongExtra("brandid", 0));
        assertEquals("Calpara 500", next.getStringExtra("toolbarName"));
        list(a, GroupSearchFragment.class).performItemClick(null, 1, 1); // main groups first, then sub groups
        // The group row opens SubGroupActivity, with the group's name passed in "val" rather than
        // an id.
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SubGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Combination analgesics", next.getStringExtra("val"));

        // the history tab shows it and reopens it
        BookmarkActivity b = bookmarks();
        // The history list is read on a new bookmarks screen, so it reflects what the search
        // screen recorded.
        ListView history = list(b, RecentSearchesFragment.class);
        // The history list fills asynchronously, so the test waits for its adapter before reading
        // rows.
        TestEnv.waitFor(() -> history.getAdapter() != null);
        // Only the tapped brand is listed; the group tap opened a screen but added nothing here.
        assertEquals(Arrays.asList("Calpara 500"), names(history));
        history.performItemClick(null, 0, 0);
        next = shadowOf(b).getNextStartedActivity();
        assertEquals(DrugInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getLongExtra("brandid", 0));
        assertEquals(1, next.getLongExtra("_id", 0));
        // a brand no longer in the database opens nothing
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("delete from brands where _id = 1");
        // The list is not reloaded after the delete, so row 0 is still there to tap; the earlier
        // read of the intent emptied the queue, so assertNull proves this tap started nothing.
        history.performItemClick(null, 0, 0);
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    /**
     * Signs in, because the suggestion is later looked for in the server's stored list.
     */
    @Test
    public void anUnmatchedQueryOffersTheSuggestionWhichReachesTheServerAndAMatchOrAnEmptyQueryHidesIt() throws Exception {
        TestEnv.signIn(c, "9100001111");
        CompleteSearchResultActivity a = search();
        // The brand tab's suggestion view is looked up once and reused, so every later visibility
        // check looks at the same view.
        View suggest = view(a, SearchBrandsFragment.class, R.id.add_brands);
        type(a, "zorbex");
        // "zorbex" matches nothing, so all four counts drop to "0".
        TestEnv.waitFor(() -> Arrays.asList("0", "0", "0", "0").equals(counts(a)));
        TestEnv.waitFor(() -> suggest.getVisibility() == View.VISIBLE);
        // The generic tab shows its own suggestion view for the same empty result.
        assertEquals(View.VISIBLE, view(a, GenericDrugSearchFragment.class, R.id.add_brands).getVisibility());
        suggest.performClick();
        // The latest dialog is the one opened by the click just above.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.brandSuggest1)).setText("Zorbex 20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thanks toast marks the end of the server round trip, so the server list can be read
        // after it.
        TestEnv.waitFor(() -> "Thank you!".equals(ShadowToast.getTextOfLatestToast()));
        // Scans every stored suggestion; |= keeps stored true once any entry has brandName "Zorbex
        // 20" and brand_Edit false, whatever the order.
        boolean stored = false;
        for (JsonObject s : DrugInfoTest.serverList("suggestions")) {
            stored |= "Zorbex 20".equals(s.get("brandName").getAsString()) && !s.get("brand_Edit").getAsBoolean();
        }
        assertTrue(stored);

        // A query that matches again must hide the suggestion.
        type(a, "c");
        TestEnv.waitFor(() -> Arrays.asList("2", "1", "1", "2").equals(counts(a)));
        assertEquals(View.GONE, suggest.getVisibility());
        // An empty query also gives four zero counts, yet unlike an unmatched query it keeps the
        // suggestion hidden.
        type(a, "");
        TestEnv.waitFor(() -> Arrays.asList("0", "0", "0", "0").equals(counts(a)));
        assertEquals(View.GONE, suggest.getVisibility());
    }

    /**
     * A generic with no brand of the same id must open through the generic path from search,
     * bookmarks and history alike.
     */
    @Test
    public void aBookmarkAndARecentSearchReopenTheirDrug() throws Exception {
        // a generic with no brand of the same id
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("insert into generic_drugs (_id, Name, SalientFeatures, IsActive, IsCombination) values (50, 'Zetamol', 'test', 1, 0)");
        // The full-text table is what the search reads, so the row is added there too; the
        // generic_drugs row is the one later deleted.
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("insert into fts_generic_drugs (_id, name, type, indications) values (50, 'Zetamol', 'generic_drug', 'test')");
        CompleteSearchResultActivity a = search();
        type(a, "zeta");
        ListView generics = list(a, GenericDrugSearchFragment.class);
        // Waits for exactly one generic row, so row 0 is Zetamol and not a leftover result.
        TestEnv.waitFor(() -> generics.getAdapter() != null && generics.getAdapter().getCount() == 1);
        generics.performItemClick(null, 0, 0);
        assertZetamol(shadowOf(a).getNextStartedActivity());

        GenericDrug bookmarked = OrmliteHelper.getHelper(c).getGenericDao().queryForId(50);
        AppPreferences.addByGeneric(c, bookmarked); // as the sign-in's bookmark download stores it

        BookmarkActivity b = bookmarks();
        ListView marks = list(b, BookmarksFragment.class);
        ListView history = list(b, RecentSearchesFragment.class);
        // Both lists load asynchronously, and the test waits for both adapters before reading
        // either one.
        TestEnv.waitFor(() -> marks.getAdapter() != null && history.getAdapter() != null);
        assertEquals(Arrays.asList("Zetamol"), names(marks));
        // The bookmark comes from the preference call above; the history entry comes from the
        // search tap.
        assertEquals(Arrays.asList("Zetamol"), names(history));
        marks.performItemClick(null, 0, 0);
        assertZetamol(shadowOf(b).getNextStartedActivity());
        history.performItemClick(null, 0, 0);
        assertZetamol(shadowOf(b).getNextStartedActivity());
        // once the drug is gone from the database, neither opens anything
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("delete from generic_drugs where _id = 50");
        marks.performItemClick(null, 0, 0);
        history.performItemClick(null, 0, 0);
        // One assertNull covers both clicks: if either had started a screen, the queue would not
        // be empty.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    /**
     * Destroying the bookmarks screen while its lists are still loading must not crash, and the
     * list must still end up filled.
     */
    @Test
    public void leavingTheBookmarksScreenBeforeItsListsLoadIsNoCrash() throws Exception {
        AppPreferences.addByGeneric(c, OrmliteHelper.getHelper(c).getGenericDao().queryForId(1));
        List<Runnable> queued = new ArrayList<>();
        // Paused AsyncTask work is collected into queued instead of running, so the list load
        // cannot finish before the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ActivityController<BookmarkActivity> b = Robolectric.buildActivity(BookmarkActivity.class).setup();
        // The list view is taken before destroy, so it can still be read after the screen is gone.
        ListView marks = list(b.get(), BookmarksFragment.class);
        b.pause().stop().destroy();
        // Runs the held background work only after destroy, which is the order being tested.
        for (Runnable r : queued) r.run();
        DrugInfoTest.settle();
        // Generic id 1 is Paracetamol in the loaded database, and it still reaches the list of the
        // destroyed screen.
        assertEquals(Arrays.asList("Paracetamol"), names(marks));
    }

    @Test
    public void signedInUsersBookmarksAreFetchedFromTheServerAndMatchedByName() throws Exception {
        TestEnv.signIn(c, "9100001313");
        List<DrugInfo> saved = new ArrayList<>();
        // Four bookmarks are saved under names and types only; "Nosuchdrug" matches nothing in the
        // database.
        for (String[] b : new String[][]{{"Ibuprofen", "generic"}, {"Ibuact 400", "brands"}, {"Nosuchdrug", "brands"}, {"Amoxicillin", "generic"}}) {
            DrugInfo d = new DrugInfo();
            d.drugName = b[0];
            d.mType = b[1];
            saved.add(d);
        }
        // Uploaded straight through the API with the token from signIn, so the app finds them only
        // by downloading them.
        ServiceFactory.createService(PocketPillApi.class, AppPreferences.getPocketPillToken(c))
                .uploadBookmarks(saved).toBlocking().first(); // as saved from another device

        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        DrugInfoTest.settle();
        // Tapping the favourites entry on the home screen starts the bookmark download.
        home.findViewById(R.id.favourite_linear).performClick();
        // Done when the "bookmarks_loaded" flag is set and a dialog has been shown and hidden
        // again.
        TestEnv.waitFor(() -> SharedPrefs.getBoolean(c, "bookmarks_loaded") && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        ListView marks = list(bookmarks(), BookmarksFragment.class);
        TestEnv.waitFor(() -> marks.getAdapter() != null);
        // Matched by name: the unmatched entry is dropped, and the other three come back in name
        // order, mixing generic and brand.
        assertEquals(Arrays.asList("Amoxicillin", "Ibuact 400", "Ibuprofen"), names(marks));
        // the star removes one; the rest stay in name order
        marks.getAdapter().getView(2, null, marks).findViewById(R.id.fav_item).performClick();
        assertEquals(Arrays.asList("Amoxicillin", "Ibuact 400"), names(marks));
    }

    /**
     * Generic results pass their name in "Name", where brand results use "toolbarName", and _id 50
     * is the inserted generic.
     */
    private static void assertZetamol(Intent next) {
        assertEquals(DrugInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(50, next.getLongExtra("_id", 0));
        assertEquals("Zetamol", next.getStringExtra("Name"));
    }

    private CompleteSearchResultActivity search() {
        // setup() runs create, start and resume, so the fragments and the search field exist once
        // it returns.
        CompleteSearchResultActivity a = Robolectric.buildActivity(CompleteSearchResultActivity.class).setup().get();
        // Lets the initial loads finish, so tests start from a settled screen.
        DrugInfoTest.settle();
        return a;
    }

    private BookmarkActivity bookmarks() {
        BookmarkActivity b = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        DrugInfoTest.settle();
        return b;
    }

    private static void type(CompleteSearchResultActivity a, String text) {
        ((EditText) a.findViewById(R.id.search_field)).setText(text);
        DrugInfoTest.settle();
    }

    private static View view(Activity a, Class<? extends Fragment> type, int id) {
        // Returns the view with the given id in the first fragment of the given type, searching
        // the screen's fragment manager.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        // Fails with the fragment type's name, so a missing tab is clear from the error.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Activity a, Class<? extends Fragment> type) {
        // Bookmarks and history lists use lv_recent_searches; every other fragment type is looked
        // up under lv_genericdrugs.
        return (ListView) view(a, type, type == BookmarksFragment.class || type == RecentSearchesFragment.class
                ? R.id.lv_recent_searches : R.id.lv_genericdrugs);
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row item is cast to NamedEntity, so this works for each list here but throws
            // on any adapter that holds other types.
            out.add(((NamedEntity) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private static List<String> tabTexts(CompleteSearchResultActivity a, int line) {
        // The indicator's first child is the tab strip; each tab in it is a LinearLayout with its
        // title at child 0 and its count at child 1.
        LinearLayout tabs = (LinearLayout) ((TabPageIndicator) a.findViewById(R.id.indicator)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // line picks which text of each tab is read, so one walk serves both titles and
            // counts.
            out.add(((TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(line)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(CompleteSearchResultActivity a) {
        return tabTexts(a, 0);
    }

    private static List<String> counts(CompleteSearchResultActivity a) {
        return tabTexts(a, 1);
    }
}
