/*
 * Searches the local full-text index of generic drugs by indication and lists the hits. A query
 * arrives either from the fragment arguments when the view is built or later through update. Each
 * query starts a background task that runs the search and maps the rows to GenericDrug objects.
 * Back on the main thread, the task sets a fresh adapter and reports the hit count to the search
 * listener. Tapping a hit reloads the full drug by id, picks a detail screen by whether it is a
 * combination, records the view for analytics and recent searches, and opens that screen.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.GenericDrugAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.entities.SearchResult;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicationSearchFragment extends OrmliteBaseFragment<OrmliteHelper> implements DataObserver{
	/**
	 * Type tag written onto a tapped drug before it is saved to recent searches;
	 * RecentSearchesFragment routes entries by comparing against the same "generic" string.
	 */
	public static final String GENERIC = "generic";
	public static final String BRANDS = "brands";
	public static final String MAINGROUP = "maingroup";
	public static final String SUBGROUP = "subgroup";
	public static final String GENERIC_NAME = "GenericName";
	public static final String SUB_GROUP = "SubGroup";
	private SearchCompletedListener mSearchListener;
	private ActionBar mActionBar;
	private ListView mListView;
	private TextView mNoRecordsFound;
	/**
	 * Starts empty so that onCreateView still runs a search when no arguments were set. If
	 * arguments exist without the key, getString returns null, toLowerCase then throws inside the
	 * task's try, and the list is left unchanged.
	 */
	private String mQry ="";
	private ViewPager mViewPager; 
	 CleverTapAPI cleverTap;

	
	/**
	 * Each call starts its own background task and does not cancel tasks already started. The
	 * results are shown in mListView, which onCreateView assigns.
	 */
	private void getSearchResult(final String query)
	{
		
			
			new AsyncTask<String,String,SearchResult>(){
				@Override
				protected SearchResult doInBackground(String... params) {
					SearchResult result = null;
					try {
						// Single quotes are doubled so the text stays inside the SQL string
						// literal, and the trailing * makes the FTS MATCH a prefix match; for
						// example, Fever becomes match ('fever*'). The name column comes back as
						// the drug name, the literal <sep>, then the indications, so one string
						// carries both.
						String sql = "select _id,(name || '<sep>' || indications) as name,type from fts_generic_drugs where indications match ('"+ query.toLowerCase().replace("'", "''") +"*')";
						result = new SearchResult();
						EntityRepository<GenericDrug> rep = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(),GenericDrug.class);
						
						List<GenericDrug> genericDrugs = new ArrayList<GenericDrug>();
						List<String[]> rawResults = rep.getRawResults(sql).getResults();
						// Only column 0 (id) and column 1 (the combined name) are used; the type
						// column is not read.
						addGenericDrugToList(rawResults,genericDrugs);
						result.setGenericDrugs(genericDrugs);
						
					} catch (Exception e) {
						// Any failure, including a null query or a bad id, turns into a null
						// result, which onPostExecute treats as "change nothing".
						e.printStackTrace();
						result = null;
					}
					
					return result;
				}
				 @Override
				 protected void onPostExecute(SearchResult result) {
					 super.onPostExecute(result);
					// On a null result, the previous adapter and click handler stay in place.
					if(result!= null)
					{
						GenericDrugAdapter listAdapter = new GenericDrugAdapter(getActivity(), result.getGenericDrugs() );
						mListView.setAdapter(listAdapter);
						// The listener receives the number of hits, so an empty search reports
						// zero.
						if(mSearchListener != null)
							mSearchListener.onSearchCompleted(result.getGenericDrugs().size(),1);
						
					// The handler is set again after every successful search and replaces the
					// previous one.
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									EntityRepository<GenericDrug> genericRepo = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(), GenericDrug.class);
									// Only the row's id is used. The drug is fetched again so that
									// isCombination and the salient features come from the full
									// table, not from the two-column search row.
									NamedEntity namedEntity = (NamedEntity)parent.getAdapter().getItem(position);
									GenericDrug drug = genericRepo.getById("_id", namedEntity.get_id());
									Map<String,String> params = new HashMap<String,String>();
									Intent intent = null;
									if(drug.isCombination())
									{
										intent = new Intent(getActivity(),CombinationsDrugInfoActivity.class);
									}
									else
									{
										intent = new Intent(getActivity(), DrugInfoActivity.class);
									}
									
									intent.putExtra("_id", drug.get_id());
									// TabIndex 0 matches what recent searches send for a generic
									// entry; brand entries there send a real brand id and TabIndex
									// 1.
									intent.putExtra("brandid", 0);
									intent.putExtra("TabIndex", 0);
									intent.putExtra("SalientFeatures", drug.getSailentFeatures());
									if(drug != null)
									{
										intent.putExtra("Name", drug.getName());
										params.put("Generic_name", drug.getName());
									}
									// Tagging the drug as GENERIC before it is persisted lets the
									// recent-searches list send it back through its generic
									// branch.
									drug.setType(GENERIC);
									HashMap<String, Object> event = new HashMap<String, Object>();
									event.put("Search Type", "indications");
									event.put("Search Name", drug.getName());
                      				// cleverTap stays null if getInstance threw in onCreateView.
                      				if (cleverTap != null)
                      					cleverTap.event.push("Drug viewed", event);
									// The search is persisted before the detail screen starts, so
									// the recent-searches list already holds it when the user
									// returns.
									com.talbeno.pocketpill.drugdictionary.util.AppUtils.persistSearchResult(drug,getActivity());
									startActivity(intent);
								} catch (SQLException e) {
									
									// A failed lookup is only logged, and no screen opens.
									e.printStackTrace();
								}
							}
						});
					
					 
					}
					 
				 }
			}.execute(null,null,null);
		
	}
	/**
	 * Appends one id-and-name drug per row to the caller's list. parseInt throws on a non-numeric
	 * id, and the task's catch turns that into a null result.
	 */
	private void addGenericDrugToList(List<String[]> rs, List<GenericDrug> genericDrugs )
	{
		for (String[] res : rs) {
			GenericDrug drug = new GenericDrug();
			drug.set_id(Integer.parseInt(res[0]));
			drug.setName(res[1]);
			genericDrugs.add(drug);
		}
	}

	/**
	 * Stores qry under Search_String, the key that onCreateView reads back.
	 */
	public static IndicationSearchFragment newInstance(int num, String qry)
	{
		IndicationSearchFragment f = new IndicationSearchFragment();
		Bundle b = new Bundle();
		b.putString("Search_String", qry);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    	
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    		Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		View v = inflater.inflate(R.layout.fragment_genericdrug, null);
		// Without an activity the analytics client is never created, and the click handler skips
		// the event push.
		if(getActivity()!=null)
			try {
				cleverTap = CleverTapAPI.getInstance(getActivity().getApplicationContext());
			} catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {

			} catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {

			}

		
		mListView= (ListView) v.findViewById(R.id.lv_genericdrugs);
		// setNestedScrollingEnabled exists on views only from Lollipop onward.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mListView.setNestedScrollingEnabled(true);
		}
			mNoRecordsFound = (TextView) v.findViewById(R.id.txt_no_records);
			Bundle b = getArguments();
			if(b != null)
			{
				mQry = b.getString("Search_String");
			}
			// Runs the search each time the view is rebuilt, using the query saved in mQry.
			getSearchResult(mQry);
		return v;
	
	}

	@Override
	public void onResume() {

		super.onResume();
		MedstacApplication app = MedstacApplication.getInstance();
		app.trackScreenView("Search Screen Indication List");
	}
	
	public void setSearchListener(SearchCompletedListener searchListener)
	{
		mSearchListener = searchListener;
	}
	public SearchCompletedListener getSearchListener() {
		return mSearchListener;
	}
	

	@Override
	public void updateObserverProgress(int totalTasks) {
		
		
	}
	@Override
	public void update(Object arg) {
		// arg must be a String, or the cast throws. The new query replaces mQry, so a later view
		// rebuild searches it again.
		mQry = (String) arg;
		getSearchResult(mQry);
		
	}

	/**
	 * Progress and database-change notifications are ignored; only update triggers a new search.
	 */
	@Override
	public void updateDBObserver(boolean updateDB) 
	{
	}

}
