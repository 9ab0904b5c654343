/*
 * Supplies the tabs of a drug screen: a details-mode brand list for the generic drug and selected
 * brand, a drug info list for the generic name, and, only when switchTab is set, a refill
 * reminder. getCount, getItem and getPageTitle branch on switchTab the same way, so the page
 * count, fragments and titles stay aligned.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.talbeno.pocketpill.drugdictionary.fragments.BrandListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.GenericDrugListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.OrmliteBaseFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.RefillReminderFragment;

public class DrugPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final FragmentManager mFragmentManger;
    private String mGenericName;
    private long mGenricId;
    private long mBrandId;
    boolean switchTab;

    public DrugPagerAdapter(Context context, FragmentManager fm, String genericName, long genericId, long brandId, boolean switchTab) {
        super(fm);
        mFragmentManger = fm;
        mContext = context;
        mGenericName = genericName;
        mGenricId = genericId;
        mBrandId = brandId;
        this.switchTab = switchTab;
    }

    /**
     * Three pages with the reminder tab and two without; any position outside that range gets a
     * null fragment and a null title.
     */
    @Override
    public int getCount() {
        if (switchTab) {
            return 3;
        }
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        OrmliteBaseFragment fragment = null;
        if (switchTab) {
            if (position == 0) {
                fragment = BrandListFragment.newInstance("details", mGenricId, mBrandId, mGenericName, true, switchTab);
            } else if (position == 1) {
                // The drug info tab is built from the generic name, not the generic id.
                fragment = new GenericDrugListFragment().newInstance(mGenericName, true);
            } else if (position == 2) {
                // The reminder gets the same mode, ids and name as the brand tab, but false where
                // the brand tab passes true.
                fragment = RefillReminderFragment.newInstance("details", mGenricId, mBrandId, mGenericName, false, switchTab);
            }
        } else {
            if (position == 0) {
                fragment = BrandListFragment.newInstance("details", mGenricId, mBrandId, mGenericName, true, switchTab);
            } else if (position == 1) {
                fragment = new GenericDrugListFragment().newInstance(mGenericName, true);
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (switchTab) {
            if (position == 0) {
                return "Brands";

            } else if (position == 1) {
                return "Drug Info";
            } else if (position == 2) {
                return "Reminder";
            }
        } else {
            if (position == 0) {
                return "Brands";

            } else if (position == 1) {
                return "Drug Info";
            }
        }
        return null;
    }
}
