/*
 * Builds a toolbar with an up arrow and a tab strip bound to a pager whose pages come from
 * BookmarksHistoryPagerAdapter; the only menu handling is the up arrow, which closes the activity.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.BookmarksHistoryPagerAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

/**
 * Bookmarks and recent searches tabs.
 */
public class BookmarkActivity extends BaseActivity<OrmliteHelper> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Bookmarks");

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the framework FragmentManager, not the support one, so its pages must
        // be framework fragments.
        viewPager.setAdapter(new BookmarksHistoryPagerAdapter(this, getFragmentManager()));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any item other than the up arrow is reported as unhandled instead of being passed to the
        // superclass.
        return false;
    }
}
