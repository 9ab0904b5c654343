package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

/**
 * Framework fragment with the app's database helper, taken from OpenHelperManager on first use
 * and released when the fragment is destroyed.
 */
public class OrmliteBaseFragment<H extends OrmLiteSqliteOpenHelper> extends Fragment {

    private H mHelper;

    @SuppressWarnings("unchecked")
    public H getHelper() {
        if (mHelper == null) {
            mHelper = (H) OpenHelperManager.getHelper(getActivity(), OrmliteHelper.class);
        }
        return mHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }
}
