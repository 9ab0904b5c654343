package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.fragments.CombinationDetailFragment;

import java.sql.SQLException;

/**
 * Shows one CombinationDetailFragment for a generic drug named in the launching intent's extras,
 * with the drug name as the action bar title. After a restore it first tries to get back the
 * fragment stored under the key DrugInfo, and builds a new one only if none is found. The menu is
 * left empty, and item selection is handed to the base class overload along with this class.
 */
public class CombinationsDrugInfoDetailActivity extends BaseActivity<OrmliteHelper> {
    public static final String BRAND_ID = "brandid";
    public static final String TAB_INDEX = "TabIndex";
    public static final String TAG = "Drug Info";
    private long mBrandId;
    public Fragment mDrugInfoDetailFragment;
    private long mGenericDrugId;

    private String mGenericName;

    @SuppressWarnings("unused")
    private int mTabIndex;
    Toolbar toolbar;

    /**
     * A null bundle gives a toast and finishes, leaving every field at its default. Otherwise
     * missing keys fall back to 0 for the ids and tab index and to an empty string for the name.
     */
    private void setValuesFromBundle(final Bundle bundle) throws SQLException {

        if (bundle == null) {
            Toast.makeText(this, "Generic Id not found.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mGenericDrugId = bundle.getLong("_id", 0);
            mBrandId = bundle.getLong(BRAND_ID);
            mTabIndex = bundle.getInt(TAB_INDEX);
            mGenericName = bundle.getString("Name", "");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Render UI
        setContentView(R.layout.home);

        final Bundle bundle = getIntent().getExtras();
        try {

            setValuesFromBundle(bundle);

        } catch (final SQLException e) {
            e.printStackTrace();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is the generic name, or empty when the extra is absent.
            getSupportActionBar().setTitle(mGenericName);
        }

        // Only on a restore is an earlier fragment looked up, under the same key DrugInfo.
        if (savedInstanceState != null) {
            mDrugInfoDetailFragment = getFragmentManager().getFragment(savedInstanceState, "DrugInfo");
        }

        if (mDrugInfoDetailFragment == null) {
            // A new fragment is built from the name and generic id, with 0 as its last argument.
            mDrugInfoDetailFragment = new CombinationDetailFragment().newInstance(mGenericName, mGenericDrugId, 0);
        }

        // The replace swaps out whatever fragment is in content_frame, so a restored fragment is
        // not added twice.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, mDrugInfoDetailFragment).commit();

        // Open activity transition
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Item handling goes to the base class overload, which receives this activity's class.
        return super.onOptionsItemSelected(item, CombinationsDrugInfoDetailActivity.class);
    }

}
