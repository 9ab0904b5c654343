/*
 * Reads every extra once in onCreate, records the visit with AppPreferences, and builds an
 * anonymous pager adapter. The url captured from the intent decides the page count, which fragment
 * sits at each position and each page title, so those three always agree: with a url the pages are
 * Info then Products, without one only Products at position 0.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.ClickCount;
import com.talbeno.pocketpill.drugdictionary.fragments.CompanyInfoFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.CompanyProductsFragment;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

/**
 * One company: its web page (only when showInfo is set and the server gave a url) and its
 * products, the tapped brand first. Each visit adds click_count to the company's stored clicks.
 */
public class CompanyBrandDetailsActivity extends BaseActivity<OrmliteHelper> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_activity);

        Intent intent = getIntent();
        final String company = intent.getStringExtra("company");
        // A missing brandId extra becomes 0 and is still passed to both fragments.
        final long brandId = intent.getLongExtra("brandId", 0);
        final String url = intent.getBooleanExtra("showInfo", false) ? intent.getStringExtra("url") : null;
        // A missing click_count adds 0 clicks; the call runs on each onCreate, so a recreated
        // activity records again.
        AppPreferences.addClicksToCompany(this,
                new ClickCount(intent.getStringExtra("serverKey"), intent.getIntExtra("click_count", 0)));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(company);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The support fragment manager is used because the support FragmentPagerAdapter works with
        // support-library fragments.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return url != null ? 2 : 1;
            }

            @Override
            public Fragment getItem(int position) {
                if (url != null && position == 0) {
                    return CompanyInfoFragment.newInstance(brandId, company, url);
                }
                return CompanyProductsFragment.newInstance(brandId, company);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return url != null && position == 0 ? "Info" : "Products";
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than the up arrow are reported as unhandled.
        return false;
    }
}
