/*
 * Supplies a two-tab pager of bookmarks and search history: position 0 yields a new
 * BookmarksFragment titled "Bookmarks", and position 1 a new RecentSearchesFragment titled
 * "History". FragmentStatePagerAdapter calls getItem when it needs a fresh fragment for a page, so
 * each call builds a new instance instead of returning a cached one.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.talbeno.pocketpill.drugdictionary.fragments.BookmarksFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.RecentSearchesFragment;

public class BookmarksHistoryPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManger;
    private final Context mContext;

    private Fragment mFragment;

    private String mGroupType = "MainGroup";

    public BookmarksHistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mFragmentManger = fm;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Fixed at two, which keeps the positions passed to getItem and getPageTitle within the 0
        // and 1 handled below; any other position would yield null.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment returnFragment = null;
        if (position == 0) {
            returnFragment = new BookmarksFragment();
        } else if (position == 1) {
            returnFragment = new RecentSearchesFragment();
        }
        return returnFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence returnSequence = null;
        if (position == 0) {
            returnSequence = "Bookmarks";
        } else if (position == 1) {
            returnSequence = "History";
        }
        return returnSequence;
    }
}
