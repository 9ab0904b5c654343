/*
 * Robolectric tests of the drug dictionary's database lifecycle. They cover the first-launch
 * download of the database and drug classes, the update service applying content changes to a base
 * database from DrugInfoTest.loadDrugDb, a retry dialog when the server lists no versions, and the
 * classes button fetching groups. Since that work ends asynchronously, each check polls through
 * TestEnv.waitFor. Results are read back through OrmliteHelper and OrmLiteRepository, including
 * raw full-text MATCH queries whose first column column() collects.
 */
package com.talbeno.pocketpill;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.GenericRawResults;
import com.sun.net.httpserver.HttpServer;
import com.talbeno.pocketpill.drugdictionary.activities.DrugDictionaryActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.updatePackage.UpdateService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.fragments.HomeFragment;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the drug database's first download, content updates and the drug classes download. */
@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseTest {
    /**
     * Context from TestEnv.setUp, used for resource paths, preferences and helper lookups.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test takes its Context from TestEnv.setUp instead of
        // reusing one from an earlier test.
        c = TestEnv.setUp();
    }

    @Test
    public void firstStartDownloadsDatabaseAndClassesOnce() throws Exception {
        // Without this precondition the start would skip the download path this test exists to
        // check.
        assertFalse(dbFile().exists());
        ActivityController<BottomBarActivity> controller = Robolectric.buildActivity(BottomBarActivity.class).create();
        // the home tab that onCreate shows: the download may end within the start's own looper turns
        HomeFragment home = controller.get().mHomeFragment;
        // The home fragment is captured before this call, so it is the one onCreate made, and the
        // later wait can detect its replacement.
        BottomBarActivity main = controller.start().postCreate(null).resume().visible().get();
        // Both conditions are needed: db_status covers the database, and a non-empty
        // AppPreferences shows the classes download was recorded.
        TestEnv.waitFor(() -> "completed".equals(AppUtils.getString(c, "db_status"))
                && !AppPreferences.getAll(c).isEmpty());
        TestEnv.waitFor(() -> main.mHomeFragment != home); // the home tab is redrawn on the downloaded data

        OrmliteHelper helper = OrmliteHelper.getHelper(c);
        OrmLiteRepository<GenericDrug> generics = new OrmLiteRepository<>(c, helper, GenericDrug.class);
        GenericDrug para = generics.getById("Name", "Paracetamol");
        assertEquals(1, para.get_id());
        OrmLiteRepository<Brands> brands = new OrmLiteRepository<>(c, helper, Brands.class);
        assertEquals(1, brands.getById("Name", "Pyrexol 650").getGeneric_id());
        // The prefix match must give exactly one brand row, id 2, so the search index was built
        // along with the tables.
        assertEquals(Arrays.asList("2"), column(brands.getRawResults("select _id from fts_brands where name match '^pyre*'")));
        assertEquals(5, new OrmLiteRepository<>(c, helper, Groups.class).count(null));
        // The temp file in the database folder must be gone once the download ends.
        assertFalse(new File(c.getString(R.string.database_src_floder) + "temp").exists());

        // the next start finds the classes recorded: it starts the update service, no second download
        shadowOf((Application) c).clearStartedServices();
        Robolectric.buildActivity(BottomBarActivity.class).setup();
        List<String> started = new ArrayList<>();
        // Drains the queue of started services; getNextStartedService returns null once it is
        // empty.
        for (Intent i; (i = shadowOf((Application) c).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(UpdateService.class.getName()));
        // Still exactly one preference entry, so the second start recorded no second classes
        // download.
        assertEquals(1, AppPreferences.getAll(c).size());
    }

    @Test
    public void updateAddsAndChangesRowsAndTheirSearchEntries() throws Exception {
        installBaseDatabase();
        // Flags 0, start id 1; the test then waits until the service stops itself.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        TestEnv.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        OrmliteHelper helper = OrmliteHelper.getHelper(c);
        assertEquals(2, helper.getContentDao().countOf());
        OrmLiteRepository<GenericDrug> generics = new OrmLiteRepository<>(c, helper, GenericDrug.class);
        assertEquals("Allergic rhinitis, urticaria", generics.getById("_id", 6).getIndications());
        assertEquals(Arrays.asList("6"), column(generics.getRawResults("select _id from fts_generic_drugs where name match '^ceti*'")));
        OrmLiteRepository<Brands> brands = new OrmLiteRepository<>(c, helper, Brands.class);
        assertEquals(6, brands.getById("_id", 11).getGeneric_id());
        // An existing brand's price changed, not only new rows added.
        assertEquals("13.75", brands.getById("_id", 1).getMrp());
        assertEquals(Arrays.asList("11"), column(brands.getRawResults("select _id from fts_brands where name match '^cetr*'")));
        // Brand 1 keeps exactly one search entry after its change, with no duplicate.
        assertEquals(Arrays.asList("1"), column(brands.getRawResults("select _id from fts_brands where _id = 1")));
    }

    @Test
    public void updateWithNoLocalVersionsEndsWithoutChanges() throws Exception {
        installBaseDatabase();
        // With no local versions, generic id 6, which the update would add, must stay absent.
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("delete from content_version");
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        TestEnv.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(new OrmLiteRepository<>(c, OrmliteHelper.getHelper(c), GenericDrug.class).getById("_id", 6));
    }

    @Test
    public void emptyVersionListShowsRetryDialog() throws Exception {
        // Port 0 lets the system choose a free port; every path answers with an empty JSON array.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            byte[] body = "[]".getBytes();
            // The content length is sent before the body is written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        try {
            // Points the first-start download at the local server.
            AppPreferences.setBaseUrl(c, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            Robolectric.buildActivity(BottomBarActivity.class).setup();
            TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView message = dialog.findViewById(android.R.id.message);
            assertTrue(message.getText().toString().startsWith("Apologies"));
            assertFalse(dbFile().exists());
            assertFalse("completed".equals(AppUtils.getString(c, "db_status")));
        } finally {
            // Stops the server in finally, so the port is released even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void classesButtonDownloadsGroupsWhenNoneAreStored() throws Exception {
        installBaseDatabase();
        DrugDictionaryActivity a = Robolectric.buildActivity(DrugDictionaryActivity.class,
                new Intent().putExtra("current_tab", 2)).setup().get();
        // The null check covers the time before the tab's view is inflated.
        TestEnv.waitFor(() -> a.findViewById(R.id.downloadGroups) != null
                && a.findViewById(R.id.downloadGroups).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.downloadGroups).performClick();
        // The button goes GONE when the groups download ends.
        TestEnv.waitFor(() -> a.findViewById(R.id.downloadGroups).getVisibility() == View.GONE);
        assertEquals(5, new OrmLiteRepository<>(c, OrmliteHelper.getHelper(c), Groups.class).count(null));
        assertEquals(1, AppPreferences.getAll(c).size());
    }

    private File dbFile() {
        // Folder and file name are joined with no separator added.
        return new File(c.getString(R.string.database_src_floder) + c.getString(R.string.new_database_name));
    }

    private void installBaseDatabase() throws Exception {
        DrugInfoTest.loadDrugDb(c, false);
        // Checks the base database loaded before any test relies on it.
        assertNotNull(OrmliteHelper.getHelper(c).getGenericDao().queryForId(1));
    }

    /**
     * Returns the first column of every row as strings, in row order, and closes the results
     * afterwards; empty results give an empty list.
     */
    private static List<String> column(GenericRawResults<String[]> rows) throws Exception {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) {
            out.add(row[0]);
        }
        rows.close();
        return out;
    }
}
