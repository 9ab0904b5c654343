/*
 * Shows a list of generic drugs and opens a detail screen for the one tapped. A non-empty "Name"
 * argument is split on "+" into component names and shown with NameArrayAdapter; a tap looks up
 * the first GenericDrug with the trimmed name, records it with AppUtils.persistSearchResult, and
 * starts DrugInfoActivity or CombinationsDrugInfoDetailActivity depending on the "IsCombination"
 * argument. An empty name instead wraps an ArrayAdapter over mList in GenericDrugPaginatedAdapter,
 * and a tap passes that drug's id, name and texts to DrugInfoActivity. Missing arguments or a null
 * name leave the list without an adapter.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoDetailActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.GenericDrugPaginatedAdapter;
import com.talbeno.pocketpill.drugdictionary.adapters.NameArrayAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class GenericDrugListFragment extends OrmliteBaseFragment<OrmliteHelper> {
    /**
     * Backing list of the ArrayAdapter handed to GenericDrugPaginatedAdapter; retained with the
     * fragment because onCreate calls setRetainInstance(true).
     */
    private List<GenericDrug> mList = new ArrayList<GenericDrug>();
    private OrmliteHelper mDbHelper;
    private int mPendingResource = android.R.id.text1;
    CleverTapAPI cleverTap;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GenericDrugListFragment() {
    }

    /**
     * Not static, so it must be called on an existing instance; it returns a new fragment and
     * leaves the receiver unchanged.
     */
    public GenericDrugListFragment newInstance(String text, Boolean isCombinationDrug) {
        GenericDrugListFragment fragment = new GenericDrugListFragment();
        Bundle args = new Bundle();
        args.putString("Name", text);
        args.putBoolean("IsCombination", isCombinationDrug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with mList and cleverTap, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genericdrug, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        final Context context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (getActivity() != null) {
                try {
                    // If the CleverTap metadata or permissions are missing, the exception is
                    // swallowed and cleverTap stays null.
                    cleverTap= CleverTapAPI.getInstance(getActivity().getApplicationContext());
                } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                    // Don't do anything
                }
            }
            String name = bundle.getString("Name");
            // Defaults to false, so a missing flag opens DrugInfoActivity on tap.
            boolean isCombinationDrug = bundle.getBoolean("IsCombination", false);

            try {

                ListView listView = (ListView) view.findViewById(R.id.lv_genericdrugs);
                // Touch mode is read once, at view creation, and is not updated if the mode
                // changes later.
                if (listView.isInTouchMode()) {
                    // Hide the scroll bar in touch mode
                    listView.setVerticalScrollBarEnabled(false);
                } else {
                    // Show the scroll bar otherwise
                    listView.setVerticalScrollBarEnabled(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    // Enable nested scrolling
                    listView.setNestedScrollingEnabled(true);
                if (name != null) {
                    if (!name.equals("")) {
                        // The plus sign is escaped because split takes a regex; "Paracetamol +
                        // Caffeine" gives "Paracetamol " and " Caffeine", which is why the lookup
                        // trims the title.
                        String[] list = name.split("\\+");

                        NameArrayAdapter adapter = new NameArrayAdapter(context, android.R.id.text1, list);
                        listView.setAdapter(adapter);

                        // Copied to a final local so the anonymous listener can capture it.
                        final boolean finalIsCombinationDrug = isCombinationDrug;
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    String title = (String) parent.getAdapter().getItem(position);
                                    EntityRepository<GenericDrug> repo = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(), GenericDrug.class);
                                    Where where = repo.getWhere();
                                    where.eq("Name", title.trim());
                                    GenericDrug drug = repo.getFirst(where);
                                    // With no matching row, the tap does nothing.
                                    if (drug != null) {
                                        drug.setType("generic");
                                        AppUtils.persistSearchResult(drug, getActivity());

                                        Intent intent;
                                        if (!finalIsCombinationDrug) {
                                            intent = new Intent(context, DrugInfoActivity.class);
                                        } else {
                                            intent = new Intent(context, CombinationsDrugInfoDetailActivity.class);
                                        }
                                        intent.putExtra("Name", title);
                                        intent.putExtra("TabIndex", 0);
                                        // If the target activity is already in the task, it is
                                        // brought to the front rather than started again.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    // Lookup or persist failures are logged, and no activity is
                                    // started.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        final ArrayAdapter<GenericDrug> adapter = new ArrayAdapter<GenericDrug>(context, R.layout.genericdrug_list_item, android.R.id.text1, mList);
                        listView.setAdapter(new GenericDrugPaginatedAdapter(context, adapter, R.drawable.medicine_no_result, getHelper()));

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Taps are ignored while the adapter holds one item or none.
                                if (parent.getAdapter().getCount() > 1) {
                                    // Assumes the paginated adapter returns GenericDrug items;
                                    // anything else throws ClassCastException.
                                    GenericDrug drug = (GenericDrug) parent.getAdapter().getItem(position);
                                    if (drug != null && drug.getName() != null) {
                                        drug.setType("generic");
                                        AppUtils.persistSearchResult(drug, getActivity());

                                        Intent intent = new Intent(context, DrugInfoActivity.class);
                                        // Unlike the combination path, this passes the id and text
                                        // fields directly, so the receiver can skip a name lookup.
                                        intent.putExtra("_id", drug.get_id());
                                        intent.putExtra("SalientFeatures", drug.getSailentFeatures());
                                        intent.putExtra("Indications", drug.getIndications());
                                        intent.putExtra("Name", drug.getName());
                                        intent.putExtra("TabIndex", 0);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }

            } catch (SQLException e) {
                // Logged only; the inflated view is still returned, possibly without an adapter.
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view each time the fragment resumes, including returns from the
        // detail screens.
        MedstacApplication.getInstance().trackScreenView("Home Screen Generic List");
    }
}
