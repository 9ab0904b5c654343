/*
 * Supplies the four tabs of a view pager: a generic drug list, a brand list, a class tab and a
 * companies tab, with titles from getPageTitle. The class tab holds either a MainGroupFragment or
 * a SubgroupListFragment, chosen by mGroupType. Both fragments get a listener that stores the new
 * level and calls notifyDataSetChanged. getItemPosition then returns POSITION_NONE for those two
 * fragment types, so the pager calls getItem again and builds the fragment for the new level,
 * while the other tabs keep their instances.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talbeno.pocketpill.drugdictionary.fragments.BrandsListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.CompanyBrandsFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.GenericDrugListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.MainGroupFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.SubgroupListFragment;

public class DrugDictionaryPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
	private final Context mContext;
	private final FragmentManager mFragmentManger;
	/**
	 * Starts at "MainGroup"; any other value makes position 2 build a SubgroupListFragment
	 * instead.
	 */
	private String mGroupType = "MainGroup";
	private Fragment mFragment;

	public DrugDictionaryPagerAdapter(Context context,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.mFragmentManger = fragmentManager;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		// Must match the branches in getItem and getPageTitle, which cover positions 0 to 3 only.
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		if (position == 0) {
			frag = new GenericDrugListFragment().newInstance("", false);
		} else if (position == 1) {
			frag = BrandsListFragment.newInstance("brands", 0, 0, "", false);
		} else if (position == 2) {
			// Read on each call, so the level stored by the listener below decides which fragment
			// the rebuilt class tab gets.
			if (mGroupType.equals("MainGroup")) {
				mFragment = new MainGroupFragment();
				((MainGroupFragment) mFragment)
						.setGroupChangedListener(new MainGroupFragment.OnGroupChangedListener() {

							@Override
							public void onGroupChanged(String level,
									String groupVal) {
								// The level is stored before notifyDataSetChanged so that the
								// getItem call this triggers already sees it.
								mGroupType = level;
								notifyDataSetChanged();
							}
						});
				frag = mFragment;
			} else {
				SubgroupListFragment subgroupFragment = new SubgroupListFragment();
				subgroupFragment
						.setGroupChangedListener(new MainGroupFragment.OnGroupChangedListener() {

							@Override
							public void onGroupChanged(String level,
									String groupVal) {
								mGroupType = level;
								notifyDataSetChanged();
							}
						});
				frag = subgroupFragment;
			}

		} else if (position == 3) {
			frag = new CompanyBrandsFragment();

			frag = CompanyBrandsFragment.newInstance();
		}
		return frag;
	}

	/** The class tab's fragment is built again when its group level changes; the other tabs stay. */
	@Override
	public int getItemPosition(Object object) {
		return object instanceof MainGroupFragment || object instanceof SubgroupListFragment ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return "Generic";
		} else if (position == 1) {
			return "Brand";
		} else if (position == 2) {
			return "Class";
		} else if (position == 3) {
			return "Companies";
		}
		// Positions outside 0 to 3 have no title.
		return null;
	}

}
