/*
 * Shows the user's saved bookmarks in a list and opens the matching drug screen when one is
 * tapped. bind starts a background task that reads the bookmarks from AppPreferences and sorts
 * them by name. Back on the UI thread it installs a BookmarkListAdapter and a click listener. The
 * listener resolves the tapped entry through two OrmLite repositories, one for generic drugs and
 * one for brands, then starts either the combination or the single drug info activity.
 * onCreateView hands its ListView to bind, so the list is reloaded each time the view is created.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.BookmarkListAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class BookmarksFragment extends OrmliteBaseFragment<OrmliteHelper> {
	/**
	 * Set in onCreateView; bind works on the ListView passed to it rather than reading this field.
	 */
	ListView listView;
	public BookmarksFragment() {
	}
	/**
	 * Loading runs off the UI thread, and only onPostExecute touches the ListView; the click
	 * listener is attached even when no adapter was set.
	 */
	public void bind(final ListView listview){
		new AsyncTask<String, String, List<NamedEntity>>() {

			@Override
			protected List<NamedEntity> doInBackground(String... params) {
				List<NamedEntity> items=AppPreferences.getAllBookmark(listview.getContext());
				if(items.size()>0){
					// Sorting is skipped for an empty list.
					Collections.sort(items, NamedEntity.BY_NAME);
				}
				return items;	
			}

			@Override
		    protected void onPostExecute(List<NamedEntity> items) {
				if(items!=null){
					BookmarkListAdapter adapter=new BookmarkListAdapter(listview.getContext(),android.R.id.text1,items);
					listview.setAdapter(adapter);
				}
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						// The entry comes from the adapter at the tapped position, so it is one of
						// the name-sorted bookmarks.
						NamedEntity namedItem=(NamedEntity) a.getAdapter().getItem(position);
						try {
							// The repositories are built on each click from the fragment's helper,
							// so every tap queries the database again.
							EntityRepository<GenericDrug> genericDrugRepository = new OrmLiteRepository<GenericDrug>(getActivity(),
									getHelper(),GenericDrug.class);
							EntityRepository<Brands> brandsRepository = new OrmLiteRepository<Brands>(getActivity(),
									getHelper(),Brands.class);
							GenericDrug genericDrug=null;
							Brands brands=null;
							// A generic bookmark looks up the generic drug and a brand with the
							// same id; if the drug is gone nothing opens.
							if(namedItem.getType().equals("generic")){
								genericDrug = genericDrugRepository.getById("_id", namedItem.get_id());
								if(genericDrug==null) return;
								brands=brandsRepository.getById("_id", namedItem.get_id());
								Intent intent;
								if (genericDrug.isCombination()) {
									intent = new Intent(getActivity(), CombinationsDrugInfoActivity.class);
								} else {
									intent = new Intent(getActivity(), DrugInfoActivity.class);
								}
								
								// "Name" is put twice; the later put replaces this value, so the
								// activity receives the bookmark's stored name rather than the
								// drug's.
								intent.putExtra("Name", genericDrug.getName());
								intent.putExtra("_id", genericDrug.get_id());
								intent.putExtra("Name", namedItem.getName());
								// Generic bookmarks open on tab 0 with no brand id, while brand
								// bookmarks below open on tab 1 with SwitchTab set.
								intent.putExtra("TabIndex", 0);
								intent.putExtra("SalientFeatures", genericDrug.getSailentFeatures());
								startActivity(intent);
							}else if(namedItem.getType().equals("brands")){
								// A brand bookmark is resolved in two steps: first the brand by
								// its id, then its generic drug through getGeneric_id. If either
								// lookup returns null, nothing opens.
								brands=brandsRepository.getById("_id", namedItem.get_id());
								if(brands!=null){
									genericDrug = genericDrugRepository.getById("_id", brands.getGeneric_id());
									if(genericDrug!=null){
										Intent intent;
										if (genericDrug.isCombination()) {
											intent = new Intent(getActivity(), CombinationsDrugInfoActivity.class);
										} else {
											intent = new Intent(getActivity(), DrugInfoActivity.class);
										}
										intent.putExtra("Name", genericDrug.getName());
										intent.putExtra("_id", genericDrug.get_id());
										intent.putExtra("SalientFeatures", genericDrug.getSailentFeatures());
										intent.putExtra("brandid", brands.get_id());
										intent.putExtra("TabIndex", 1);
										intent.putExtra("SwitchTab", true);
										startActivity(intent);
									}
								}
							}
							
							
						} catch (SQLException e1) {
							// A database failure is only printed, so the tap has no visible
							// effect.
							e1.printStackTrace();
						}
					}
		        });
		    }
		}.execute(new String[]{null,null,null});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment adds no menu items of its own.
		setHasOptionsMenu(false);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view;

		view = inflater.inflate(R.layout.fragment_recent_searches, container, false);
		listView = (ListView) view.findViewById(R.id.lv_recent_searches);
		bind(listView);
        return view;
    }
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Keeps the clear_history action hidden while this screen is showing.
		menu.findItem(R.id.clear_history).setVisible(false);
	}

}
