/*
 * Shows the brands of one generic drug and, when a brand is tapped, finds its generic drug and
 * opens the matching details screen. newInstance puts the mode, generic id, brand id, name and
 * combination flag into the arguments, and onCreateView reads them back. onCreateView then builds
 * a BrandListAdapter that is given the ORMLite helper, and attaches a click listener. A tap
 * resolves the tapped name to a Brands row and then to its GenericDrug, saves the brand as a
 * search result, sets the show_filter preference and starts either the combination or the
 * single-drug activity. In "details" mode the list is restyled and taps do nothing.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.BrandListAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandsListFragment extends OrmliteBaseFragment<OrmliteHelper> {

    /**
     * Argument key for the display mode; "details" is the only value this fragment treats
     * differently.
     */
    public static String MODE = "mode";
    com.clevertap.android.sdk.CleverTapAPI cleverTap;
    /**
     * Id of the brand found for the last tap; starts at 0 and is overwritten on each lookup that
     * reaches it.
     */
    public long mBrandId = 0;
    private OrmliteHelper mDbHelper;
    private List<Brands> mList;
    private Context mContext;
    private int mPendingResource;
    private Tracker mTracker;
    private SharedPreferences mSharedPrefs;
    private SharedPreferences.Editor mEditor;

    public BrandsListFragment() {
        mContext = getActivity();
        mList = new ArrayList<>();
        mPendingResource = android.R.id.text1;
    }

    /**
     * Arguments go into a Bundle, which Android keeps when it recreates the fragment, so they
     * survive where constructor parameters would not; the keys must match those read in
     * onCreateView.
     */
    public static BrandsListFragment newInstance(String mode, long _id,
                                                 long brandId, String name, boolean isCombination) {
        BrandsListFragment fragment = new BrandsListFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putLong("_id", _id);
        args.putLong("brandid", brandId);
        args.putString("Name", name);
        args.putBoolean("IsCombination", isCombination);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is null while the fragment is detached, and mTracker then stays null.
        if (getActivity() != null) {
            mTracker = ((MedstacApplication) getActivity().getApplication())
                    .getDefaultTracker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        View fragmentView = inflater.inflate(R.layout.fragment_brands,
                container, false);
        setHasOptionsMenu(false);
        // If the CleverTap instance cannot be obtained, cleverTap stays null and view creation
        // carries on.
        if (getActivity() != null) {
            try {
                cleverTap = com.clevertap.android.sdk.CleverTapAPI.getInstance(getActivity().getApplicationContext());
            } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
                // CleverTap stays unavailable
            } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                // CleverTap stays unavailable
            }
        }
        BrandListAdapter adapter = null;
        try {
            Bundle args = getArguments();
            // Without arguments no adapter is set and the inflated layout is returned with an
            // empty list.
            if (args != null) {
                String mode = args.getString(MODE);
                ListView lv = (ListView) fragmentView
                        .findViewById(R.id.lv_brands);
                // Nested scrolling exists only from API 21, so older devices skip this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    lv.setNestedScrollingEnabled(true);
                }
                // The editor is kept in a field so the click listener below can write show_filter
                // without opening the preferences again.
                mSharedPrefs = getActivity().getSharedPreferences(
                        "medstac", Context.MODE_PRIVATE);
                mEditor = mSharedPrefs.edit();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // These checks skip taps on an empty adapter, on a null item and on a
                        // brand with no name, so the name query below always has a value.
                        if (parent.getAdapter().getCount() > 0) {
                            if (parent.getAdapter().getItem(position) != null) {
                                if (((Brands) parent.getAdapter().getItem(
                                        position)).getName() != null) {
                                    EntityRepository<Brands> brandsDao = null;
                                    EntityRepository<GenericDrug> genericDrugDao = null;
                                    try {
                                        brandsDao = new OrmLiteRepository<Brands>(
                                                mContext, getHelper(),
                                                Brands.class);
                                        genericDrugDao = new OrmLiteRepository<GenericDrug>(
                                                mContext, getHelper(),
                                                GenericDrug.class);
                                        // The brand is looked up again by display name; when
                                        // several rows share a name, getFirst returns the first
                                        // one, and its id and generic id are what get used.
                                        Where where = brandsDao
                                                .getWhere();
                                        where.eq(
                                                "Name",
                                                ((Brands) parent.getAdapter()
                                                        .getItem(position))
                                                        .getName());
                                        where.toString();
                                        Brands brand = brandsDao
                                                .getFirst(where);
                                        mBrandId = brand.get_id();
                                        // A brand whose generic is not in the database opens
                                        // nothing.
                                        GenericDrug drug = genericDrugDao
                                                .getById("_id",
                                                        brand.getGeneric_id());
                                        // Returning here starts no activity and saves no search
                                        // result.
                                        if (drug == null) return;
                                        Intent intent = null;
                                        // The type is set before persistSearchResult so the saved
                                        // entry carries "brands".
                                        brand.setType("brands");
                                        AppUtils.persistSearchResult(brand,
                                                getActivity());
                                        // Combination drugs open CombinationsDrugInfoActivity with
                                        // no toolbar name, and single drugs open DrugInfoActivity
                                        // titled with the brand name; apply writes show_filter in
                                        // the background, while commit in the other branch writes
                                        // it before returning.
                                        if (drug.isCombination()) {
                                            intent = new Intent(mContext,
                                                    CombinationsDrugInfoActivity.class);
                                            intent.putExtra("SwitchTab", true);
                                            mEditor.putBoolean("show_filter", true).apply();
                                        } else {
                                            intent = new Intent(mContext,
                                                    DrugInfoActivity.class);
                                            intent.putExtra("toolbarName", brand.getName());
                                            intent.putExtra("SwitchTab", true);
                                            mEditor.putBoolean("show_filter", true).commit();
                                        }
                                        intent.putExtra("_id", drug.get_id());
                                        intent.putExtra("SalientFeatures",
                                                drug.getSailentFeatures());
                                        intent.putExtra("brandid",
                                                brand.get_id());
                                        intent.putExtra("TabIndex", 1);

                                        Map<String, Object> properties = new HashMap<>();

                                        if (drug != null) {
                                            intent.putExtra("Name",
                                                    drug.getName());
                                            properties.put("Generic_Name",
                                                    drug.getName());
                                        }
                                        properties.put("Brand_Id",
                                                String.valueOf(brand.get_id()));
                                        // If the target activity already exists in the task it is
                                        // brought to the front instead of a new copy being
                                        // started.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    } catch (SQLException e) {
                                        // A database error is only logged, and the screen stays as
                                        // it was.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                });
                // This runs after the listener is set, so details mode removes it again and rows
                // do not react to taps.
                if (mode.equals("details")) {
                    lv.setBackgroundColor(getResources().getColor(
                            R.color.grey));
                    lv.setDivider(null);
                    lv.setDividerHeight(0);
                    lv.setOnItemClickListener(null);
                }
                long _id = args.getLong("_id");
                long brandId = args.getLong("brandid");
                String name = args.getString("Name");
                boolean isCombination = args.getBoolean("IsCombination", false);
                // The adapter is handed an empty ArrayAdapter over mList, the helper, mode, ids
                // and combination flag, and also the drawable and string to show when it finds no
                // brands.
                adapter = new BrandListAdapter(mContext,
                        new ArrayAdapter<Brands>(
                                mContext, R.layout.brands_detail_list_item,
                                android.R.id.text1, mList), R.drawable.brand_no_result, getHelper(), mode,
                        (int) _id, brandId, isCombination, true, R.string.brands_not_found);

                lv.setAdapter(adapter);
                Map<String, Object> properties = new HashMap<>();
                properties.put("Generic_ID", String.valueOf(_id));
                properties.put("Brand_ID", String.valueOf(brandId));
                properties.put("Generic_Name", name);
           }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first display, so returning to the screen logs
        // another view.
        MedstacApplication.getInstance().trackScreenView("Home Screen Brands List");
    }

}
