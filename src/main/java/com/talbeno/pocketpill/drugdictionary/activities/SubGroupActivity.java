/*
 * Lists the entries under a chosen group from the local ORMLite database and opens drug details
 * for the tapped entry. The group comes in the "val" extra, with an optional parent group in
 * "MainGroup". GroupsAdapter receives the database helper and these group values and supplies the
 * rows. On a tap, the row's generic name is looked up in GenericDrug by its Name column, and the
 * first match decides whether the combination screen or the single-drug info screen opens. The
 * search menu item leads to the full search screen.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.GroupsAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;

import java.sql.SQLException;
import java.util.ArrayList;

public class SubGroupActivity extends
        BaseActivity<OrmliteHelper> implements AdapterView.OnItemClickListener {

    /**
     * Group value from the "val" extra, used both as the toolbar title and as an adapter argument.
     */
    private String mGroupVal;
    Toolbar toolbar;
    private String mGenericName;
    /**
     * Parent group from "MainGroup"; it defaults to "" when that key is missing, but stays null
     * when the intent has no extras at all.
     */
    private String mMainGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mGroupVal = extras.getString("val");
            mGenericName = extras.getString("genericName");
            mMainGroup = extras.getString("MainGroup", "");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mGroupVal);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If building GroupsAdapter throws SQLException, the list gets no adapter and no click
        // listener, and the screen shows empty with only a logged trace.
        try {
            ListView listView = (ListView) findViewById(R.id.lv_groups);
            ArrayAdapter<Groups> arrayAdapter = new ArrayAdapter<Groups>(
                    this, android.R.id.text1, new ArrayList<Groups>());
            GroupsAdapter groupsAdapter = new GroupsAdapter(this, arrayAdapter,
                    R.id.lv_combinations, getHelper(), "GenericName", mGroupVal, mMainGroup);
            listView.setAdapter(groupsAdapter);

            listView.setOnItemClickListener(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Applies the custom open and close animations when this screen is entered.
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        // Returning true for the search item consumes the click, so it is not also delivered to
        // onOptionsItemSelected.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.search) {
                    Intent intent = new Intent(SubGroupActivity.this,
                            CompleteSearchResultActivity.class);
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
                            long arg3) {
        try {
            // Rows come from the adapter set in onCreate, so getItem must return Groups instances
            // here.
            Groups group = (Groups) adapterView.getAdapter().getItem(position);
            String groupGenName = group.getGenericName();

            EntityRepository<Groups> groupsDao =
                    new OrmLiteRepository<>(this,getHelper(),Groups.class);

            EntityRepository<GenericDrug> resultsDao =
                    new OrmLiteRepository<>(this,getHelper(),GenericDrug.class);

            Where where = resultsDao.getWhere();
            where.eq("Name", groupGenName);
            // getFirst gives the first GenericDrug whose Name equals the row's generic name; when
            // several drugs share that name, only the first is used.
            final GenericDrug item = resultsDao.getFirst(where);
            Intent intent;
            // Combination drugs open CombinationsDrugInfoActivity and all others open
            // DrugInfoActivity. Both receive the same extras: id, brand id 0, tab index 0, salient
            // features and name.
            if (item.isCombination()) {
                intent = new Intent(SubGroupActivity.this, CombinationsDrugInfoActivity.class);
            } else {
                intent = new Intent(SubGroupActivity.this, DrugInfoActivity.class);
            }
            intent.putExtra("_id", item.get_id());
            intent.putExtra("brandid", 0L);
            intent.putExtra("TabIndex", 0);
            intent.putExtra("SalientFeatures", item.getSailentFeatures());
            if (item != null)
                intent.putExtra("Name", item.getName());
            startActivity(intent);

        } catch (Exception e) {
            // lookup failures are ignored; the click does nothing
        }
    }

    /**
     * Only the home arrow is handled; any other item returns false so default handling continues.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
