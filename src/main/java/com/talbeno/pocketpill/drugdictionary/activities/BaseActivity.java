package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

/**
 * Activity of the drug dictionary with the app's database helper, taken from OpenHelperManager on
 * first use and released when the activity is destroyed.
 */
public class BaseActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private H mHelper;

    @SuppressWarnings("unchecked")
    public H getHelper() {
        if (mHelper == null) {
            mHelper = (H) OpenHelperManager.getHelper(this, OrmliteHelper.class);
        }
        return mHelper;
    }

    /**
     * The home (up) button goes up to the given activity; other items are handled as usual.
     */
    public boolean onOptionsItemSelected(MenuItem item, Class<?> upActivity) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, upActivity));
            return true;
        }
        return super.onOptionsItemSelected(item);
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
