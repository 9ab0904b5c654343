/*
 * Reads its extras once in onCreate and hands the ids, name and SwitchTab flag to
 * DrugInfoPagerAdapter, which decides the tabs. The menu combines search and share items; search
 * opens the full search screen and share is only announced on EventBus, so the page listening for
 * it does the sharing.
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
import com.talbeno.pocketpill.drugdictionary.adapters.DrugInfoPagerAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;

/**
 * One generic drug (not a combination): monograph, brands and combinations tabs, plus a reminder
 * tab when SwitchTab is set (opened from a brand). TabIndex picks the first tab shown; the toolbar
 * shows toolbarName (the brand) when given, else Name. Share sends "share" to the monograph tab.
 */
public class DrugInfoActivity extends BaseActivity<OrmliteHelper> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_activity);

        Intent intent = getIntent();
        // Absent ids default to 0, and the brand id key is lowercase "brandid" while the generic
        // id uses "_id"; callers must use these exact keys.
        long genericId = intent.getLongExtra("_id", 0);
        long brandId = intent.getLongExtra("brandid", 0);
        String name = intent.getStringExtra("Name");
        String toolbarName = intent.getStringExtra("toolbarName");
        boolean switchTab = intent.getBooleanExtra("SwitchTab", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(toolbarName != null ? toolbarName : name);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new DrugInfoPagerAdapter(getFragmentManager(), genericId, brandId, name, switchTab));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // Without TabIndex the first tab opens; the index is applied after the adapter is set,
        // since an empty ViewPager ignores it.
        viewPager.setCurrentItem(intent.getIntExtra("TabIndex", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Both menus inflate into the same menu, so the search and share items appear together.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, CompleteSearchResultActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            EventBus.send("share");
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items are reported as unhandled.
        return false;
    }
}
