package com.talbeno.pocketpill.pillreminder.activities;

import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

/**
 * Activity with the app's database helper, taken from OpenHelperManager on
 * first use and released when the activity is destroyed.
 */
public class OrmliteBaseActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private H mHelper;

    @SuppressWarnings("unchecked")
    public H getHelper() {
        if (mHelper == null) {
            mHelper = (H) OpenHelperManager.getHelper(this, OrmliteHelper.class);
        }
        return mHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }
}
