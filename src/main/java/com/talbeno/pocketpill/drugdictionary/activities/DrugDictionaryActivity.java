/*
 * Sets up the toolbar, a pager fed by DrugDictionaryPagerAdapter with tabs bound to it, and a menu
 * whose search item opens CompleteSearchResultActivity; the up arrow simply finishes.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.DrugDictionaryPagerAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

/**
 * Drug dictionary home: Generic, Brand, Class and Companies tabs. Opened from the home screen
 * tile, and as the up target of MainGroupActivity, which asks for tab 2 with "current_tab".
 */
public class DrugDictionaryActivity extends BaseActivity<OrmliteHelper> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Drug Dictionary");

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new DrugDictionaryPagerAdapter(this, getFragmentManager()));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // The tab is chosen only after the adapter is set, because ViewPager ignores
        // setCurrentItem while it has no pages; without the extra the first tab, 0, opens.
        viewPager.setCurrentItem(getIntent().getIntExtra("current_tab", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // home_menu supplies the search item handled below.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, CompleteSearchResultActivity.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items are reported as unhandled rather than passed to the superclass.
        return false;
    }
}
