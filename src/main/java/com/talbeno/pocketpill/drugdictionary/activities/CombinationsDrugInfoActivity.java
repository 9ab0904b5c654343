package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.DrugPagerAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.epharmacy.activities.CityListActivity;

import java.util.HashMap;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Shows a generic drug's details in swipeable tabs, reading its id, brand id, name and a SwitchTab
 * flag from the launching intent's extras. An indefinite snackbar offers discounted medicines. Its
 * action logs an analytics event and, if there is a connection, moves on to the city list. An
 * EventBus subscriber acts on a "hideSnackBar" event by working on that snackbar. SwitchTab also
 * decides whether the rate icon appears, and that icon opens RateDrugActivity for the brand. The
 * search menu item opens CompleteSearchResultActivity.
 */
public class CombinationsDrugInfoActivity extends BaseActivity<OrmliteHelper> {
    /**
     * Extra key for the brand id; the same key is used when passing the id on to RateDrugActivity.
     */
    public static final String BRAND_ID = "brandid";
    private CoordinatorLayout coordinatorLayout;
    CleverTapAPI cleverTap;
    public static final String TAB_INDEX = "TabIndex";
    public static final String TAG = "Drug Info";
    private long mBrandId;
    private long mGenericDrugId;
    private String mGenericName;
    private ImageView rateImageView;
    PagerAdapter pagerAdapter;
    TabLayout tabLayout;
    private int mTabIndex;
    private ViewPager mViewPager;
    private boolean switchTab = false;
    private Snackbar snackbar;
    /**
     * Filled by setValuesFromBundle with just the id and name from the extras.
     */
    GenericDrug genericDrug = new GenericDrug();
    Toolbar toolbar;
    private TextView toolbarText;
    /**
     * The EventBus subscription, stopped in onDestroy.
     */
    private Subscription eventSubscription;

    /**
     * The subscriber reads the snackbar field when each event arrives, not when it subscribes, so
     * the order of calls in onCreate matters to it.
     */
    private void initializeEventBus() {
        // listen for events

        eventSubscription = EventBus.toObserverable().subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(final Object event) {

                        // Only events whose text equals hideSnackBar, ignoring case, are acted on:
                        // when isShown() on the snackbar returns true, dismiss() is called on it. All other
                        // events are ignored.
                        if (event != null) {
                            if (event.toString().equalsIgnoreCase("hideSnackBar")) {
                                if (snackbar.isShown()) {
                                    snackbar.dismiss();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Missing keys fall back to defaults: 0 for the ids and tab index, false for SwitchTab and an
     * empty string for the name. A null bundle shows a toast and finishes, though onCreate only
     * calls this with a non-null bundle.
     */
    private void setValuesFromBundle(final Bundle bundle) {

        if (bundle == null) {
            Toast.makeText(this, "Generic Id not found.", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (bundle != null) {
            mGenericDrugId = bundle.getLong("_id");
            mBrandId = bundle.getLong(BRAND_ID);
            mTabIndex = bundle.getInt(TAB_INDEX);
            mGenericName = bundle.getString("Name", "");
            switchTab = bundle.getBoolean("SwitchTab");

            genericDrug.set_id(mGenericDrugId);
            genericDrug.setName(mGenericName);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity; up in onOptionsItemSelected goes through here as
        // well.
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_drug_info);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            setValuesFromBundle(bundle);
            // The name is read again here without a default, so this value, which is null when the
            // key is absent, is the one the toolbar and pager receive.
            mGenericName = bundle.getString("Name");
            bundle.getString(TAG, "Drug Info");
        }

        initializeEventBus();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_info);
        rateImageView = (ImageView) findViewById(R.id.rateImageView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarText = (TextView) findViewById(R.id.toolbar_textView);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbarText.setText(mGenericName);

        try {
            // Either caught exception leaves cleverTap null, and the Buy Now handler then sends no
            // event.
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
        } catch (final com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
        } catch (final com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {

        }

        // The snackbar uses an indefinite duration, so it stays up until it is dismissed by its
        // action or by the event subscriber.
        snackbar = Snackbar.make(coordinatorLayout, "15-20% discount on medicines", Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.color_primary));
        final View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.LTGRAY);
        ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(Color.BLACK);

        snackbar.setAction("Buy Now", new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final HashMap<String, Object> clevertapAnalyticsProfile = new HashMap<String, Object>();
                clevertapAnalyticsProfile.put("oBuyMedicines", "buy medicines snackbar pressed");
                if (cleverTap != null) {
                    cleverTap.event.push("oBuyMedicines", clevertapAnalyticsProfile);
                }
                // Without a connection only a toast appears and the user stays here; with one, the
                // city list opens and this screen finishes.
                if (AppUtils.hasConnection(CombinationsDrugInfoActivity.this)) {
                    final Intent intent = new Intent(CombinationsDrugInfoActivity.this, CityListActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(CombinationsDrugInfoActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        snackbar.show();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        mViewPager = (ViewPager) findViewById(R.id.pager);

        final FragmentManager fragmentManager = getFragmentManager();

        // The pager adapter gets the name, both ids and the SwitchTab flag, and the tab layout
        // takes its tabs and selection from that same adapter and pager.
        pagerAdapter = new DrugPagerAdapter(this, fragmentManager, mGenericName, mGenericDrugId, mBrandId, switchTab);
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The rate icon is shown only when SwitchTab was true. INVISIBLE keeps its space in the
        // layout, unlike GONE.
        if (switchTab) {
            rateImageView.setVisibility(View.VISIBLE);
        } else {
            rateImageView.setVisibility(View.INVISIBLE);
        }

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        rateImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final Intent intent = new Intent(CombinationsDrugInfoActivity.this, RateDrugActivity.class);
                intent.putExtra(BRAND_ID, mBrandId);
                startActivity(intent);
            }
        });

        if (switchTab) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        // Returning true from this listener handles the search item here, so onOptionsItemSelected
        // does not receive it.
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                boolean ret = false;
                if (item.getItemId() == R.id.search) {
                    final Intent intent = new Intent(CombinationsDrugInfoActivity.this, CompleteSearchResultActivity.class);
                    startActivity(intent);
                    ret = true;

                }

                return ret;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = false;
        // The up arrow behaves like back and finishes the activity; other items return false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;

        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        eventSubscription.unsubscribe();
        super.onDestroy();
    }
}
