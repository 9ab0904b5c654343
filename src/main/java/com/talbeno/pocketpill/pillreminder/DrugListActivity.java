/*
 * Shows two fixed tabs in a ViewPager: MedicationListFragment created with argument 0, and
 * RefillReminderListFragment. TabLayout takes its titles from getPageTitle. Because
 * getItemPosition always returns POSITION_NONE, the notifyDataSetChanged call in onRestart makes
 * the pager discard both fragments and build fresh ones through getItem.
 */
package com.talbeno.pocketpill.pillreminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.BrandSearchResultActivity;
import com.talbeno.pocketpill.drugdictionary.fragments.MedicationListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.RefillReminderListFragment;

/**
 * "My medications": the user's medications (reminder on/off, tap to edit) and refill reminders in
 * two tabs; the button adds a medication (brand search, then DrugAddEditActivity). The tabs are
 * read again when the screen is shown again.
 */
public class DrugListActivity extends AppCompatActivity {

	private PagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pill_drug_list_activity);

		final ViewPager pager = (ViewPager) findViewById(R.id.pill_drug_list_pager);
		// Kept in a field so that onRestart can ask it to rebuild the pages.
		mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? MedicationListFragment.newInstance(0) : RefillReminderListFragment.newInstance();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.pill_tab_medications : R.string.pill_tab_refills);
			}

			@Override
			public int getItemPosition(Object object) {
				// Reports every existing fragment as gone, so notifyDataSetChanged replaces them
				// with new instances from getItem instead of keeping the old ones.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(mAdapter);
		((TabLayout) findViewById(R.id.pill_drug_list_tabs)).setupWithViewPager(pager);

		findViewById(R.id.pill_add_medication).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DrugListActivity.this, BrandSearchResultActivity.class));
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mAdapter.notifyDataSetChanged();
	}
}
