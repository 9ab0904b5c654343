/*
 * Shows the user's recent drug searches, newest first, and opens the detail screen for a tapped
 * entry. bind reads a JSON list of NamedEntity from the medstac shared preferences on a background
 * thread and reverses it. Back on the main thread, it attaches a SearchResultAdapter and a click
 * handler. The handler looks up the generic or brand by the stored id and type, then starts the
 * combination or single-drug detail activity on the tab that matches the entry's type.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.SearchResultAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class RecentSearchesFragment extends OrmliteBaseFragment<OrmliteHelper>{
	
	/**
	 * This binds list view to recent searches
	 * Retrieve recent searches name and types from shared preference
	 * @param lv
	 */
	public void bind(final ListView lv){

		
			
			new AsyncTask<String,String,List<NamedEntity>>(){
				@Override
				protected List<NamedEntity> doInBackground(String... params) {
					// The list's context is read, as the fragment may be detached when the task runs.
					SharedPreferences sp = lv.getContext().getSharedPreferences("medstac", Context.MODE_PRIVATE);
					// With no saved history, the empty default makes Gson return null, which skips
					// both the reverse and the adapter.
					String prefString = sp.getString("search_history", "");
					// The TypeToken keeps the generic List<NamedEntity> type, so Gson builds
					// NamedEntity objects and not plain maps.
					Type type = new TypeToken<List<NamedEntity>>() {
					}.getType();
					Gson gson = new Gson();
					List<NamedEntity> searches = gson.fromJson(prefString, type);
					if(searches != null)
					{
					//reversing values to show most recent searches at the top of list
					Collections.reverse(searches);
					}
					return searches;
				}
				 @Override
				 protected void onPostExecute(List<NamedEntity> result) {
					 if(result != null)
			            {
							//binding adquired search results to the adapter
			            	SearchResultAdapter adapter = new SearchResultAdapter(lv.getContext(), android.R.id.text1 , result);
			     			lv.setAdapter(adapter);
					        
			            }
					 // The handler is attached even when there is no history; the list then simply
					 // has nothing to tap.
					 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								NamedEntity namedEntity = (NamedEntity)parent.getAdapter().getItem(position);
								try {
									EntityRepository<GenericDrug> genericDrugRepo = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(),GenericDrug.class);
									EntityRepository<Brands> brandRepository = new OrmLiteRepository<Brands>(getActivity(), getHelper(),Brands.class);
								
									// These strings match IndicationSearchFragment's GENERIC and
									// BRANDS constants. An entry of any other type opens nothing.
									if(namedEntity.getType().equals("generic"))
									{
										GenericDrug drug = genericDrugRepo.getById("_id", namedEntity.get_id());
										// A generic that is no longer in the database opens
										// nothing.
										if(drug==null) return;
										Brands brand = brandRepository.getById("_id", namedEntity.get_id());
										Intent intent = null;
										if(drug.isCombination())
										{
											intent = new Intent(getActivity(),CombinationsDrugInfoActivity.class);
											
										}
										else
										{
											intent = new Intent(getActivity(), DrugInfoActivity.class);
											
										}
										intent.putExtra("Name", drug.getName());
										intent.putExtra("_id", drug.get_id());
										// Reusing the key replaces the drug name set above, so the
										// name stored in the history entry is the one sent.
										intent.putExtra("Name", namedEntity.getName());
								        // Generic entries open on tab 0 with no brand id.
								        intent.putExtra("TabIndex", 0);
								        intent.putExtra("SalientFeatures", drug.getSailentFeatures());
								        startActivity(intent);
										
									}
									else if(namedEntity.getType().equals("brands"))
									{
										Brands brand = brandRepository.getById("_id",namedEntity.get_id());
										// A brand or its generic no longer in the database opens
										// nothing.
										if(brand==null) return;
										// The detail screen is built around the brand's generic,
										// looked up through the brand's generic_id.
										GenericDrug drug = genericDrugRepo.getById("_id",brand.getGeneric_id());
										if(drug==null) return;
										Intent intent = null;
										if(drug.isCombination())
										{
											intent = new Intent(getActivity(),CombinationsDrugInfoActivity.class);
										
										}
										else
										{
											intent = new Intent(getActivity(), DrugInfoActivity.class);
										
										}
										
										intent.putExtra("Name", drug.getName());
										intent.putExtra("_id", drug.get_id());
								        intent.putExtra("SalientFeatures", drug.getSailentFeatures());
								        // Brand entries pass the brand id, tab 1 and SwitchTab so
								        // that the detail screen lands on the brand side.
								        intent.putExtra("brandid",brand.get_id());
								        intent.putExtra("TabIndex", 1);
								        intent.putExtra("SwitchTab", true);
								        startActivity(intent);
								        
									}
									
								} catch (SQLException e) {
									// A lookup failure is only logged, and no screen opens.
									e.printStackTrace();
								}
								
							}
							
						});
				 }
			}.execute(null,null,null);
		
		 
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_recent_searches, container, false);
        

        ListView lv = (ListView) v.findViewById(R.id.lv_recent_searches);
        // The list is rebound each time the view is created, so searches saved since the last view
        // appear.
        bind(lv);
        return v;
    }

}
