package com.talbeno.pocketpill.drugdictionary.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.SearchPagerAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs.TabPageIndicator;

/**
 * Search across brands, indications, generics and classes. Every change of the search field goes
 * to all four tabs (SearchPagerAdapter.refreshFragments), and each tab shows its hit count in the
 * indicator. A "voice_value" extra (spoken query) is searched once the tabs exist.
 */
public class CompleteSearchResultActivity extends BaseActivity<OrmliteHelper> {

    private SearchPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_search_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        mAdapter = new SearchPagerAdapter(this, getFragmentManager(), indicator);
        // All four tabs stay alive so each one receives every query and reports its count.
        viewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        viewPager.setAdapter(mAdapter);
        indicator.setViewPager(viewPager);

        final EditText searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.refreshFragments(s.toString());
            }
        });

        final String voiceValue = getIntent().getStringExtra("voice_value");
        if (voiceValue != null) {
            searchField.post(new Runnable() {
                @Override
                public void run() {
                    searchField.setText(voiceValue);
                    searchField.setSelection(voiceValue.length());
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
