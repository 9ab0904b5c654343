/*
 * Drives a four-tab search pager titled Brand, Indication, Generic and Class, whose fragments are
 * built once in the constructor and returned by getItem for positions 0 to 3. All four fragments
 * are attached to one DefaultDictionaryObservable, and refreshFragments passes a new query through
 * it. Each fragment also gets a listener that writes its result count as sub-header text on the
 * TabPageIndicator tab at the position the fragment reports.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.talbeno.pocketpill.drugdictionary.fragments.DbObservable;
import com.talbeno.pocketpill.drugdictionary.fragments.DefaultDictionaryObservable;
import com.talbeno.pocketpill.drugdictionary.fragments.GenericDrugSearchFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.GroupSearchFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.IndicationSearchFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.SearchBrandsFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.SearchCompletedListener;
import com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs.TabPageIndicator;
import com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs.TabTitleProvider;

public class SearchPagerAdapter extends FragmentStatePagerAdapter implements TabTitleProvider {
    private SearchBrandsFragment mBrandsSearchResultFragment;

    private GenericDrugSearchFragment mGenericSearchResultFragment;

    private IndicationSearchFragment mIndicationSearchResultFragment;

    private Context mContext;

    private DbObservable mObserver;

    private GroupSearchFragment mGroupsSearchResultFragment;
    private TabPageIndicator mTabs;

    /**
     * Field initializers run before the constructor body, so initializeFragments builds every
     * fragment with this empty query.
     */
    private String mQry = "";

    public SearchPagerAdapter(Context context, FragmentManager supportFragmentManager, TabPageIndicator tabs) {
        super(supportFragmentManager);
        mContext = context;
        mObserver = new DefaultDictionaryObservable();
        mTabs = tabs;
        initializeFragments();
    }

    /**
     * Each newInstance below builds the other class: SearchBrandsFragment.newInstance makes the
     * generic fragment and GenericDrugSearchFragment.newInstance the brands fragment. So each field
     * holds the fragment it is named for, position 0 serves the brands fragment and position 2 the
     * generic one.
     */
    private void initializeFragments() {
        // Each fragment follows the same three steps: build it, attach it to the observer, then
        // set its count listener.
        mGenericSearchResultFragment = SearchBrandsFragment.newInstance(0, mQry);
        mObserver.attach(mGenericSearchResultFragment);
        mGenericSearchResultFragment.setSearchListener(new SearchCompletedListener() {
            @Override
            public void onSearchCompleted(int count, int position) {
                // The count is shown as decimal text, so 12 results show "12".
                mTabs.setSubHeaderText(position, Integer.toString(count));
            }
        });

        mIndicationSearchResultFragment = IndicationSearchFragment.newInstance(0, mQry);
        mObserver.attach(mIndicationSearchResultFragment);
        mIndicationSearchResultFragment.setSearchListener(new SearchCompletedListener() {
            @Override
            public void onSearchCompleted(int count, int position) {
                mTabs.setSubHeaderText(position, Integer.toString(count));
            }
        });

        mBrandsSearchResultFragment = GenericDrugSearchFragment.newInstance(0, mQry);
        mObserver.attach(mBrandsSearchResultFragment);
        mBrandsSearchResultFragment.setSearchListener(new SearchCompletedListener() {
            @Override
            public void onSearchCompleted(int count, int position) {
                mTabs.setSubHeaderText(position, Integer.toString(count));
            }
        });

        mGroupsSearchResultFragment = GroupSearchFragment.newInstance(0, mQry);
        mObserver.attach(mGroupsSearchResultFragment);
        mGroupsSearchResultFragment.setSearchListener(new SearchCompletedListener() {
            @Override
            public void onSearchCompleted(int count, int position) {
                mTabs.setSubHeaderText(position, Integer.toString(count));
            }
        });

    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instances on every call; positions outside 0 to 3 return null.
        Fragment returnFragment = null;
        if (position == 0) {
            returnFragment = mBrandsSearchResultFragment;
        } else if (position == 1) {
            returnFragment = mIndicationSearchResultFragment;
        } else if (position == 2) {
            returnFragment = mGenericSearchResultFragment;
        } else if (position == 3) {
            returnFragment = mGroupsSearchResultFragment;
        }
        return returnFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The superclass result is discarded, and the title comes from titles.
        super.getPageTitle(position);
        return titles[position];
    }

    /**
     * Indexes match getItem positions: 0 Brand, 1 Indication, 2 Generic, 3 Class. Although
     * declared below its first use, this field is set during construction like the other fields,
     * before any title lookup.
     */
    private String[] titles = {"Brand", "Indication", "Generic", "Class"};

    @Override
    public String getTitle(int i) {
        return titles[i];
    }

    public void refreshFragments(String qry) {
        // The query is stored before notifying, so mQry holds the latest query passed in.
        mQry = qry;
        mObserver.notify(mQry);
    }

}
