/*
 * Lets the user find a brand by typing or by speech, lists the brand names that match, and hands
 * the chosen brand to the drug add screen. Every text change runs a full-text prefix query on a
 * background thread, and the finished query replaces the list's adapter. A tap looks up the full
 * brand row by its name, starts DrugAddEditActivity with the brand's name, id and server key, and
 * closes this screen. The search view and its text field exist only after onCreateOptionsMenu has
 * run, so back handling and the speech result both depend on the menu having been built.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.SearchResultAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.entities.SearchResult;
import com.talbeno.pocketpill.pillreminder.activities.DrugAddEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BrandSearchResultActivity extends BaseActivity<OrmliteHelper> {

    private ListView mListView;
    /**
     * Ties the recognizer launch in onOptionsItemSelected to its result in onActivityResult; both
     * must use the same value.
     */
    private final int REQ_CODE_SPEECH_INPUT = 101;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the options menu has been inflated.
     */
    EditText searchEditText;
    SearchView searchView;
    Toolbar toolbar;

    /**
     * Each row comes from a query that selects only distinct(name), so index 0 is the whole row;
     * the Brands built here carry only a name, which is why the click handler queries the full row
     * again.
     */
    private void addBrandsToList(List<String[]> rows, List<Brands> result) {
        for (String[] row : rows) {
            Brands brands = new Brands();
            brands.setName(row[0]);
            result.add(brands);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                {
                    // A cancelled recognition or missing data leaves the field unchanged;
                    // otherwise the first recognized phrase becomes the text, which fires the
                    // query-text listener and so starts a search.
                    if (resultCode == RESULT_OK && null != data) {
                        final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        searchEditText.setText(result.get(0));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When isIconified() returns false, back calls onActionViewCollapsed() on the search view and stays on this screen; the
        // default back handling runs only when isIconified() returns true.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_search_result);

        mListView = (ListView) findViewById(R.id.lv_brands);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so no text is shown in the bar next to the search field.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        final MenuItem item = menu.findItem(R.id.action_search);

        // Expand the search menu item
        item.expandActionView();

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                // Hide the keyboard and leave the screen when the search collapses
                final View view = getCurrentFocus();
                if (view != null) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        // The search view comes from the expanded menu item, and its inner text field is then
        // found by the id search_src_text so its colour and hint can be set.
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHint("Enter drug name");

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Attaches the searchable configuration registered for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Runs on every change, including when the text is cleared, so the list follows
                // each keystroke; each call starts its own background task.
                getSearchResult(newText.toString());
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting only logs, because the results are already on screen from typing.
                Log.d("onQuery", "onQueryTextSubmit " + query);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = false;
        // Only the microphone item is handled here; any other item returns false and is left to
        // other handlers.
        if (item.getItemId() == R.id.mikeIv) {
            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
            try {
                startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
            } catch (final ActivityNotFoundException e) {
                // Thrown when no speech recognizer can handle the intent; the user sees a toast,
                // and the item still counts as handled.
                Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
            }
            ret = true;
        }

        return ret;
    }

    /**
     * The query is captured from the parameter rather than passed through execute, whose arguments
     * are all null. For example, typing O'Neil gives match ('^o''neil*'): it is lower-cased,
     * quotes are doubled, and it is wrapped in ^ and * so names beginning with the typed text
     * match.
     */
    private void getSearchResult(final String query) {

        new AsyncTask<String, String, SearchResult>() {
            @Override
            protected SearchResult doInBackground(final String... params) {
                try {
                    // Quotes are doubled so the search text stays inside the SQL string literal
                    final String sql = "select distinct(name) from fts_brands where name match ('^"
                            + query.toLowerCase().replace("'", "''") + "*')";

                    final SearchResult result = new SearchResult();

                    final EntityRepository<Brands> brandRepository = new OrmLiteRepository<Brands>(BrandSearchResultActivity.this, getHelper(), Brands.class);

                    final List<Brands> brandList = new ArrayList<Brands>();
                    // Raw rows come back as String arrays, one column each, and are converted to
                    // Brands before being stored in the SearchResult.
                    final List<String[]> brands = brandRepository.getRawResults(sql).getResults();

                    addBrandsToList(brands, brandList);
                    result.setBrands(brandList);
                    return result;
                } catch (final Exception e) {
                    // Any failure is printed and yields null, so onPostExecute keeps the list that
                    // was shown before.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(final SearchResult result) {
                super.onPostExecute(result);

                // Skips the update when the query failed (null result) or the list view is
                // missing.
                if (mListView == null || result == null) {
                    return;
                }

                final List<Brands> brands = result.getBrands();
                // Every completed search installs a new adapter and a new click listener, so the
                // list always shows the latest task to finish.
                final SearchResultAdapter adapter = new SearchResultAdapter(BrandSearchResultActivity.this, android.R.id.text1, brands);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        try {
                            final EntityRepository<Brands> repository = new OrmLiteRepository<Brands>(BrandSearchResultActivity.this,
                                    getHelper(), Brands.class);

                            final EntityRepository<GenericDrug> drugRepository = new OrmLiteRepository<GenericDrug>(BrandSearchResultActivity.this,
                                    getHelper(), GenericDrug.class);

                            // Only the name of the tapped item is used; the Brands row is fetched
                            // again by its Name column, and getFirst takes the first row when
                            // several share that name.
                            final NamedEntity brand = (NamedEntity) (parent.getAdapter()).getItem(position);
                            final Map<Object, Object> brandDetails = new HashMap<Object, Object>();

                            final String brandName = brand.getName();

                            final Where where = repository.getWhere();
                            where.eq("Name", brandName);

                            Brands selectedBrand = repository.getFirst(where);

                            final Intent intent = new Intent(BrandSearchResultActivity.this, DrugAddEditActivity.class);
                            // Opens the add screen in insert mode with the brand extras it reads,
                            // then finishes this screen so back does not return to the search.
                            intent.setAction(Intent.ACTION_INSERT);
                            intent.putExtra("brand_name", selectedBrand.getName());
                            intent.putExtra("brand_id", selectedBrand.get_id());
                            intent.putExtra("server_key", selectedBrand.getServerKey());
                            startActivity(intent);
                            finish();
                        } catch (final Exception e) {

                        }
                    }
                });
            }
        }.execute(null, null, null);

    }

}
