/*
 * Lists combination drugs for one generic drug. newInstance packs the generic id, brand id and
 * name into the arguments. onCreateView builds a CombinationListAdapter from that id and name and
 * attaches it to the list. Tapping a row opens CombinationsDrugInfoActivity for the tapped
 * GenericDrug at tab 0. Any change in scroll state posts "hideSnackBar" on the EventBus.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.CombinationListAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CombinationsListFragment extends OrmliteBaseFragment<OrmliteHelper> {
	
	/**
	 * Reassigned in onCreateView to the container's context, which is the value the adapter and
	 * intents use.
	 */
	private Context mContext = getActivity();
	private long mGenericId;
	private long mBrandId;
	/**
	 * Starts empty and is wrapped in the ArrayAdapter passed to CombinationListAdapter.
	 */
	private List<GenericDrug> mList = new ArrayList<GenericDrug>();
	/**
	 * Nothing in this class assigns it, so the adapter receives 0.
	 */
	private int mPendingResource;
	ListView listView;
	LinearLayout adViewLAyout;

	public static CombinationsListFragment newInstance(long genericdrugId, long brandid, String name) {
		CombinationsListFragment fragment = new CombinationsListFragment();
		Bundle args = new Bundle();
		args.putLong("_id", genericdrugId);
		args.putLong(CombinationDetailFragment.BRAND_ID, brandid);
		args.putString("Name", name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		View rootView = inflater.inflate(R.layout.fragment_combinations, container, false);
		adViewLAyout = (LinearLayout)rootView.findViewById(R.id.adView_layout);
		setHasOptionsMenu(false);
		CombinationListAdapter adapter;
		try {
			Bundle bundle = getArguments();
			// Without arguments nothing is wired and the bare layout is returned.
			if (bundle != null) {
				long id = bundle.getLong("_id");
				String name = bundle.getString("Name");
				// The long id is narrowed to int for the adapter; for example, 2147483648 would
				// wrap to -2147483648.
				adapter = new CombinationListAdapter(mContext,
						new ArrayAdapter<GenericDrug>(mContext, R.layout.brands_detail_list_item,
								android.R.id.text1, mList), mPendingResource, getHelper(), (int) id, name);
				listView = (ListView) rootView.findViewById(R.id.lv_combinations);

				// setNestedScrollingEnabled exists from API 21, so older devices skip it.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					listView.setNestedScrollingEnabled(true);
				}

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GenericDrug genericDrug = (GenericDrug) parent.getAdapter().getItem(position);

						if (genericDrug != null) {
							// Sets the type only on the in-memory object from the adapter; nothing
							// here saves it.
							genericDrug.setType("generic");
							mGenericId = genericDrug.get_id();
							Intent intent = new Intent(mContext, CombinationsDrugInfoActivity.class);
							intent.putExtra("_id", mGenericId);
							intent.putExtra("Drug Info", genericDrug.getName());
							intent.putExtra("Name", genericDrug.getName());
							// The name is sent under both "Drug Info" and "Name", and the detail
							// screen opens at tab 0.
							intent.putExtra(CombinationDetailFragment.TAB_INDEX, 0);
							startActivity(intent);
						}


					}
				});

				listView.setAdapter(adapter);

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Runs on every scroll state change, including the return to idle.
						EventBus.send("hideSnackBar");
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					}
				});
			}
			} catch (SQLException e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu must contain action_share, because findItem's result is used directly.
		menu.findItem(R.id.action_share).setVisible(false);
	}

}
