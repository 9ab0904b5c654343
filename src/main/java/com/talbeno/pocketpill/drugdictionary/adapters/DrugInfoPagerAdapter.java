/*
 * Supplies the tabs of the drug info screen. The switchTab flag selects four tabs, starting with
 * brands and ending with a refill reminder, or three tabs starting with drug info. getItem and
 * getPageTitle must keep the same order in each mode so titles match fragments.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.talbeno.pocketpill.drugdictionary.fragments.BrandListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.CombinationsListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.GenericDrugInfoFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.RefillReminderFragment;

public class DrugInfoPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
	private long mGenricId;
	private long mBrandId;
	private String mGenericName;
	boolean switchTab;

	public DrugInfoPagerAdapter(FragmentManager fm,long id, long brandId,String genericName,boolean memberDetailsScreen) {
		super(fm);
		mGenricId = id;
		mBrandId = brandId;
		mGenericName = genericName;
		switchTab = memberDetailsScreen;
	}

	@Override
	public int getCount() {		
		// Must match the highest page that getItem and getPageTitle handle in each mode.
		return switchTab ? 4 : 3;
	}

	@Override
	public Fragment getItem(int page) {
		// With switchTab true, page 1 builds GenericDrugInfoFragment titled Drug Info; with it
		// false, the same fragment is page 0.
		if (switchTab) {
			if (page == 0)
				return BrandListFragment.newInstance("details",mGenricId,mBrandId,mGenericName,false,switchTab);
			else if (page == 1)
				return GenericDrugInfoFragment.newInstance(mGenricId,mGenericName);
			else if (page == 2)
				return CombinationsListFragment.newInstance(mGenricId,mBrandId,mGenericName);
			else if (page == 3)
				return RefillReminderFragment.newInstance("details",mGenricId,mBrandId,mGenericName,false,switchTab);
		}else{
			if (page == 0)
				return GenericDrugInfoFragment.newInstance(mGenricId,mGenericName);
			else if (page == 1)
				return BrandListFragment.newInstance("details",mGenricId,mBrandId,mGenericName,false,switchTab);
			else if (page == 2)
				return CombinationsListFragment.newInstance(mGenricId,mBrandId,mGenericName);
		}
		// Reached only for page numbers outside the current count.
		return null;
	}
	
	@Override
	public CharSequence getPageTitle(int page) {
		if (switchTab) {
			if (page == 0)
				return "Brands";
			else if (page == 1)
				return "Drug Info";
			else if (page == 2)
				return "Combinations";				
			else if (page == 3)
				return "Reminder"; 
		}else{
			if (page == 0)
				return "Drug Info";
			else if (page == 1)
				return "Brands";
			else if (page == 2)
				return "Combinations";
		}
		
		// Reached only for page numbers outside the current count.
		return null;
	}
}
