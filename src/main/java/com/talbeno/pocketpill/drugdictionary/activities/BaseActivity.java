package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.talbeno.pocketpill.pillreminder.activities.OrmliteBaseActivity;

/**
 * Activity of the drug dictionary with the app's database helper (see OrmliteBaseActivity).
 */
public class BaseActivity<H extends OrmLiteSqliteOpenHelper> extends OrmliteBaseActivity<H> {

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
}
