/*
 * Robolectric tests of the drug dictionary's four tabs (generics, brands, classes and companies),
 * of the screens a tapped row opens, and of paging in long lists. Before each test, setUp prepares
 * the test environment, loads the drug database and starts the home screen. Each test then opens
 * the dictionary from that screen's tile through dictionary(), waits with settle() until a list
 * holds the expected rows, and taps rows with tap(). Tests check the class and extras of the
 * intent that a tap starts. Some tests first write extra rows straight into the SQLite database so
 * that a list spans more than one page.
 */
package com.talbeno.pocketpill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.CompanyBrandDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.CompleteSearchResultActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugDictionaryActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.MainGroupActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SubGroupActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the drug dictionary's four tabs, what a tap opens, and paging of long lists. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * Context returned by TestEnv.setUp; the tests also reach the database helper and the
     * preferences through it.
     */
    private Context c;
    /**
     * The running home screen; dictionary() clicks its drug dictionary tile each time a test opens
     * the dictionary.
     */
    private BottomBarActivity home;

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
        DrugInfoTest.loadDrugDb(c, false);
        // the main screen, which with the database present downloads the drug classes
        home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        // Home-screen startup is done once the app preferences hold at least one entry; tests
        // start only after that.
        TestEnv.waitFor(() -> !AppPreferences.getAll(c).isEmpty());
    }

    @Test
    public void genericTabListsActiveSingleGenericsAndOpensTheirInfo() throws Exception {
        Activity a = dictionary(0);
        ListView list = a.findViewById(R.id.lv_genericdrugs);
        // Both counts must be 4: names() skips the loading row but getCount() includes it, so
        // equal counts mean loading is over.
        settle(() -> names(list).size() == 4 && list.getCount() == 4);
        assertEquals(Arrays.asList("Amoxicillin", "Caffeine", "Ibuprofen", "Paracetamol"), names(list));

        // Position 2 of the alphabetical list of four, which is the third generic.
        Intent info = tap(a, list, 2);
        assertEquals(DrugInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(4L, info.getLongExtra("_id", -1));
        assertEquals("Ibuprofen", info.getStringExtra("Name"));
        // TabIndex records the tab the info screen was opened from; the generic tab is 0.
        assertEquals(0, info.getIntExtra("TabIndex", -1));
    }

    @Test
    public void brandTabOpensTheBrandsGeneric() throws Exception {
        Activity a = dictionary(1);
        ListView list = a.findViewById(R.id.lv_brands);
        // Ten names with a count of ten means the whole brand list is loaded and no loading row is
        // left.
        settle(() -> names(list).size() == 10 && list.getCount() == 10);

        // Rows are found by name, so the test does not depend on where the list puts a brand.
        Intent info = tap(a, list, names(list).indexOf("Pyrexol 650"));
        assertEquals(DrugInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1L, info.getLongExtra("_id", -1));
        // The info intent carries the brand's generic as _id and the brand's own row as brandid,
        // here 1 and 2.
        assertEquals(2L, info.getLongExtra("brandid", -1));
        assertEquals(1, info.getIntExtra("TabIndex", -1));
        assertEquals("Pyrexol 650", info.getStringExtra("toolbarName"));

        // A combination brand opens the combination info screen instead of the single-drug one.
        Intent combination = tap(a, list, names(list).indexOf("Parcaf"));
        assertEquals(CombinationsDrugInfoActivity.class.getName(), combination.getComponent().getClassName());
        assertEquals(3L, combination.getLongExtra("_id", -1));
        assertEquals(5L, combination.getLongExtra("brandid", -1));

        // a brand whose generic is no longer in the database opens nothing
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("delete from generic_drugs where _id = 4");
        // The row is still shown after the delete, but the tap starts no activity, so tap()
        // returns null.
        assertNull(tap(a, list, names(list).indexOf("Ibuact 400")));
    }

    @Test
    public void classTabLeadsFromMainGroupToSubGroupToGeneric() throws Exception {
        DrugDictionaryActivity a = dictionary(2);
        ListView mains = a.findViewById(R.id.lv_combinations);
        // Three main drug classes are expected, listed in alphabetical order below.
        settle(() -> mains.getCount() == 3);
        List<String> mainNames = new ArrayList<>();
        for (int i = 0; i < mains.getCount(); i++) {
            // Class-tab rows are Groups objects, so the main class name is read from getMainGroup.
            mainNames.add(((Groups) mains.getItemAtPosition(i)).getMainGroup());
        }
        assertEquals(Arrays.asList("Analgesics", "Anti-infectives", "CNS stimulants"), mainNames);

        // Tapping a main class opens MainGroupActivity with Group "SubGroup" and the class name in
        // val.
        Intent toSub = tap(a, mains, 0);
        assertEquals(MainGroupActivity.class.getName(), toSub.getComponent().getClassName());
        assertEquals("SubGroup", toSub.getStringExtra("Group"));
        assertEquals("Analgesics", toSub.getStringExtra("val"));

        // The screen is built from the captured intent, so it gets exactly the extras the
        // dictionary sent.
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class, toSub).setup().get();
        ListView subs = main.findViewById(R.id.lv_groups);
        // Waits for the search view as well as the list, because it need not exist right after
        // setup.
        settle(() -> subs.getCount() == 2 && main.findViewById(R.id.search) != null);
        main.findViewById(R.id.search).performClick();
        assertEquals(CompleteSearchResultActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Non-opioid analgesics", ((Groups) subs.getItemAtPosition(1)).getSubGroup());
        // Tapping a sub class passes on its parent class as MainGroup, so the generic list can be
        // filtered by both.
        Intent toGenerics = tap(main, subs, 1);
        assertEquals(SubGroupActivity.class.getName(), toGenerics.getComponent().getClassName());
        assertEquals("GenericName", toGenerics.getStringExtra("Group"));
        assertEquals("Non-opioid analgesics", toGenerics.getStringExtra("val"));
        assertEquals("Analgesics", toGenerics.getStringExtra("MainGroup"));

        SubGroupActivity sub = Robolectric.buildActivity(SubGroupActivity.class, toGenerics).setup().get();
        ListView generics = sub.findViewById(R.id.lv_groups);
        settle(() -> generics.getCount() == 2);
        assertEquals("Paracetamol", ((Groups) generics.getItemAtPosition(1)).getGenericName());
        Intent info = tap(sub, generics, 1);
        assertEquals(DrugInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1L, info.getLongExtra("_id", -1));
        // A generic opened from the class path has no brand, so brandid is 0.
        assertEquals(0L, info.getLongExtra("brandid", -1));
        assertEquals("Paracetamol", info.getStringExtra("Name"));

    }

    @Test
    public void companyTabOpensTheCompanysPageAndProducts() throws Exception {
        // Signs in before the company tab opens; the company screen's intent then carries a server
        // key and a URL on the test server.
        TestEnv.signIn(c, "9800000901");
        Activity a = dictionary(3);
        ListView list = a.findViewById(R.id.companyList);
        settle(() -> list.getCount() == 2);
        assertEquals("Acme Pharma", ((Brands) list.getItemAtPosition(0)).getCompany());

        // A null view and id 0 are enough here; the company screen may start later, so the test
        // waits for it before reading it.
        list.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(a);
        settle(() -> shadow.peekNextStartedActivity() != null);
        Intent details = shadow.getNextStartedActivity();
        assertEquals(CompanyBrandDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first tap on a company gives click_count 1.
        assertEquals(1, details.getIntExtra("click_count", 0));
        assertEquals("Acme Pharma", details.getStringExtra("company"));
        assertEquals("7001", details.getStringExtra("serverKey"));
        assertEquals(1L, details.getLongExtra("brandId", -1));
        assertTrue(details.getBooleanExtra("showInfo", false));
        // The company page URL is built from the test server's base URL followed by
        // files/company/.
        assertTrue(details.getStringExtra("url").startsWith(TestEnv.server().baseUrl() + "files/company/"));

        CompanyBrandDetailsActivity company = Robolectric.buildActivity(CompanyBrandDetailsActivity.class, details).setup().get();
        ViewPager pager = company.findViewById(R.id.pager);
        // The company screen has two pages: the web page, and the product list on page 1.
        assertEquals(2, pager.getAdapter().getCount());
        settle(() -> company.findViewById(R.id.webview) != null);
        assertEquals(details.getStringExtra("url"), shadowOf((WebView) company.findViewById(R.id.webview)).getLastLoadedUrl());
        // The product list lives on page 1, so the pager is moved there before that list is looked
        // up.
        pager.setCurrentItem(1);
        ListView products = company.findViewById(R.id.lv_brands_detail);
        settle(() -> products.getCount() == 5);
        assertEquals("Calpara 500", ((Brands) products.getItemAtPosition(0)).getName());
        Intent info = tap(company, products, 0);
        assertEquals(DrugInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1L, info.getLongExtra("_id", -1));
        assertEquals(1L, info.getLongExtra("brandid", -1));
        // The same missing-generic case as in the brand tab, checked on the company product list.
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("delete from generic_drugs where _id = 4");
        assertNull(tap(company, products, names(products).indexOf("Ibuact 400")));
    }

    @Test
    public void companyProductsPastTheFirstPageListTheOpenedBrandOnce() throws Exception {
        SQLiteDatabase db = OrmliteHelper.getHelper(c).getWritableDatabase();
        // Adds 60 brands of one new company: ids 100 to 159, names numbered 000 to 059 with three
        // digits, all linked to generic 1.
        for (int i = 0; i < 60; i++) {
            db.execSQL("insert into brands (_id, Name, MRP, Strength, Packing, Country, Priority, Company, Form,"
                            + " Generic_id, IsActive, IsCombination, versionNo, isVerified, serverKey) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{100 + i, String.format("Zeta %03d", i), "10.00", "100 mg", "10 tablets",
                            "India", "1", "Zeta Labs", "Tablet", 1, 1, 0, 1, 1, String.valueOf(9000 + i)});
        }
        // brandId 130 is the row at i = 30 (130 - 100), so the brand named with 030 is the opened
        // brand.
        CompanyBrandDetailsActivity company = Robolectric.buildActivity(CompanyBrandDetailsActivity.class,
                new Intent().putExtra("company", "Zeta Labs").putExtra("brandId", 130L)).setup().get();
        ListView products = company.findViewById(R.id.lv_brands_detail);
        // Only the first page of 50 rows is loaded at first.
        settle(() -> products.getCount() == 50);
        // The opened brand is put at the top of the list.
        assertEquals("Zeta 030", names(products).get(0));
        // A long fling reaches the end of the list, which loads the next page.
        products.fling(100000); // to the end, where the next page loads
        settle(() -> products.getCount() >= 60);
        // Exactly 60 rows means the second page added the 10 remaining brands and did not repeat
        // the opened one.
        assertEquals(60, products.getCount());
        assertEquals(1, Collections.frequency(names(products), "Zeta 030"));
    }

    @Test
    public void companyProductsListABrandWhoseGenericIsMissing() throws Exception {
        // Generic_id 99 has no generic row in this test's data, so the new brand's generic lookup
        // finds nothing.
        OrmliteHelper.getHelper(c).getWritableDatabase().execSQL("insert into brands (_id, Name, MRP, Strength, Packing, Country,"
                + " Priority, Company, Form, Generic_id, IsActive, IsCombination, versionNo, isVerified, serverKey)"
                + " values (20, 'Acmevit', '9.00', '1 g', '10 tablets', 'India', '0', 'Acme Pharma', 'Tablet', 99, 1, 0, 1, 1, '7020')");
        CompanyBrandDetailsActivity company = Robolectric.buildActivity(CompanyBrandDetailsActivity.class,
                new Intent().putExtra("company", "Acme Pharma").putExtra("brandId", 1L)).setup().get();
        ListView products = company.findViewById(R.id.lv_brands_detail);
        // Six rows means the fixture's five plus the new one; the child count check makes sure row
        // 1 has been laid out.
        settle(() -> products.getCount() == 6 && products.getChildCount() > 1);
        assertEquals("Acmevit", ((TextView) products.getChildAt(1).findViewById(R.id.txt_Name)).getText().toString());
        // For the brand with no generic, the company text field in its row is empty.
        assertEquals("", ((TextView) products.getChildAt(1).findViewById(R.id.txt_company)).getText().toString());
    }

    @Test
    public void longListsLoadPagesPastTheFirstAndThenStop() throws Exception {
        SQLiteDatabase db = OrmliteHelper.getHelper(c).getWritableDatabase();
        // 150 more brand names, each in two strengths (rows outnumber names), and 150 generics of one class
        for (int i = 0; i < 300; i++) {
            // i / 2 gives 150 names with two rows each, and i % 2 + 1 picks the strength. For
            // example, i = 5 gives name index 2 with "200 mg". The brand list has one row per
            // name, so 300 rows give 150 entries.
            db.execSQL("insert into brands (_id, Name, MRP, Strength, Packing, Country, Priority, Company, Form,"
                            + " Generic_id, IsActive, IsCombination, versionNo, isVerified, serverKey) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{100 + i, String.format("Zeta %03d", i / 2), "10.00", (i % 2 + 1) + "00 mg", "10 tablets",
                            "India", "1", "Zeta Labs", "Tablet", 1, 1, 0, 1, 1, String.valueOf(9000 + i)});
        }
        for (int i = 0; i < 150; i++) {
            // 150 generics in one main class and sub class, named with indexes 000 to 149.
            db.execSQL("insert into groups (_id, Name, GenericName, IsActive, mainGroup, subGroup) values (?,?,?,?,?,?)",
                    new Object[]{100 + i, "Gen " + i, String.format("Gen %03d", i), 1, "Long class", "Long sub class"});
        }

        Activity a = dictionary(1);
        ListView brands = a.findViewById(R.id.lv_brands);
        // The first page has 100 names.
        settle(() -> names(brands).size() == 100);
        // The count is 101 because the loading row is counted too.
        assertEquals(101, brands.getCount()); // the loading row
        // Selecting the last row, which is the loading row, asks for the next page.
        brands.setSelection(brands.getCount() - 1);
        // The fixture's 10 names plus the 150 new ones make 160, and an equal count means no
        // loading row is left.
        settle(() -> names(brands).size() == 160 && brands.getCount() == 160);
        // Name 149 sorts last, so it ends the fully loaded list.
        assertEquals("Zeta 149", names(brands).get(159));

        // The sub class screen is opened straight from an intent with the same extras the main
        // class screen sends.
        SubGroupActivity sub = Robolectric.buildActivity(SubGroupActivity.class, new Intent()
                .putExtra("Group", "GenericName").putExtra("val", "Long sub class")
                .putExtra("MainGroup", "Long class")).setup().get();
        ListView generics = sub.findViewById(R.id.lv_groups);
        // The first page holds 100 generics, plus the loading row.
        settle(() -> generics.getCount() == 101);
        // Position 100 is the loading row; selecting it loads the next page.
        generics.setSelection(100);
        // The remaining 50 generics arrive and the loading row goes away, leaving 150.
        settle(() -> generics.getCount() == 150);
        assertEquals("Gen 149", ((Groups) generics.getItemAtPosition(149)).getGenericName());
    }

    /** Opens the dictionary from the home screen's tile and selects the tab. */
    private DrugDictionaryActivity dictionary(int tab) throws Exception {
        // Each call clicks the home tile again and takes the intent that click starts, so every
        // test gets a new dictionary screen.
        home.findViewById(R.id.drug_dictionary_linear).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DrugDictionaryActivity.class.getName(), open.getComponent().getClassName());
        DrugDictionaryActivity a = Robolectric.buildActivity(DrugDictionaryActivity.class, open).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Selecting a tab moves the pager later, so the test waits until the pager shows that
        // page.
        settle(() -> ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem() == tab);
        return a;
    }

    /** Runs the main looper with the clock moving (list layout happens in frames) until the condition holds. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        TestEnv.waitFor(() -> {
            // Each check first runs the main looper with the clock moved on by 50 ms, so delayed
            // posts and layout frames can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The names of the loaded rows (without the loading row). */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            try {
                // getItemAtPosition throws for the loading row and may return null; both cases are
                // skipped.
                Object item = list.getItemAtPosition(i);
                if (item != null) out.add(((NamedEntity) item).getName());
            } catch (IndexOutOfBoundsException loadingRow) {
                // the loading row has no item
            }
        }
        return out;
    }

    private static Intent tap(Activity a, ListView list, int position) {
        // The row id is taken from the adapter, and the looper is then idled so that work the
        // click posts can start an activity.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity.
        return shadowOf(a).getNextStartedActivity();
    }
}
