/*
 * Loads active, non-combination generic drugs from the local ORMLite database into a list with
 * alphabet sections. getData runs a background query that counts the matching rows once and
 * fetches them ordered by Name. On the UI thread it appends them to the wrapped ArrayAdapter,
 * updates whether more records remain and rebuilds the section letters from that batch.
 * getCustomView draws a loaded row or the not-found layout, and getPendingView builds the spinning
 * placeholder row.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GenericDrugPaginatedAdapter extends PaginatedArrayAdapter implements SectionIndexer{
	
	EntityRepository<GenericDrug> mGenericDrugRepository;
	/**
	 * Page size, used here only to compute the page number stored in the Page result.
	 */
	private static final int NO_OF_RECORDS = 75 ;
    private View mPendingView = null;
    private List<GenericDrug> mList = new ArrayList<GenericDrug>();
    /**
     * One entry per drug in the latest batch, holding the first character of its name; it starts
     * empty so getSections does not return null.
     */
    private String[] sectionLetters;

	public GenericDrugPaginatedAdapter(Context context, ListAdapter mAdapter, int pendingResource, OrmliteHelper ormLiteDatabaseHelper) throws SQLException {
    	super(context, mAdapter, pendingResource, ormLiteDatabaseHelper,R.string.generics_not_found);    	
    	mGenericDrugRepository = new OrmLiteRepository<GenericDrug>(context,ormLiteDatabaseHelper, GenericDrug.class);
    	sectionLetters = new String[]{};
    }
	
	public GenericDrugPaginatedAdapter(Context context, ListAdapter mAdapter, int pendingResource,OrmliteHelper ormLiteDatabaseHelper, Boolean IsPaginated) throws SQLException {
    	this(context, mAdapter, pendingResource,ormLiteDatabaseHelper);
    	// hasMoreRecords is set false before mIsPaginated, so this adapter starts with no further
    	// page expected.
    	setHasMoreRecords(false);
    	this.mIsPaginated = IsPaginated;
    }
	
	@Override
	protected View getCustomView(ListAdapter mAdapter, int position, View view, ViewGroup parent) {
		View pendingViewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.drug_list_item, null);
		mPendingView = pendingViewRoot.findViewById(R.id.txt_name);
    	
    	// When the wrapped adapter holds nothing, the inflated row is dropped and data_not_found
    	// is returned instead.
    	if(mAdapter.getCount()>0){
	    	((TextView) mPendingView).setText(((GenericDrug) mAdapter.getItem(position)).getName().trim());
    	}
    	else{
    		pendingViewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_not_found, null);
    	}
		
		return pendingViewRoot;		
	}
	  
	 	@Override
	    protected Exception getData(final long noOfRecordsFetched) {
		 	new AsyncTask<String, ListView, Page<GenericDrug>>() {	                
	                protected Page<GenericDrug> doInBackground(String... params) {
	                	 Page<GenericDrug> mPage = null;
	                     // Integer division, e.g. 150 fetched rows with 75 per page gives page 2.
	                     long pageNumber = noOfRecordsFetched / NO_OF_RECORDS;
	                     
	                     try {
	                    	 Where<GenericDrug, Integer> where = mGenericDrugRepository.getWhere();
	                    	 where.eq("IsCombination",false).and().eq("IsActive", true);
	                         // Counted only on the first call; later calls reuse mRowCount.
	                         if (!mRowsCounted) {
	                             mRowCount = mGenericDrugRepository.count(where);
	                             mRowsCounted = true;
	                         }
	                         
	                         // No page or limit is passed, so elements holds every matching row
	                         // and pageNumber only labels the Page.
	                         List<GenericDrug> elements = mGenericDrugRepository.get(where,"Name",true);
	                         mPage = new Page<GenericDrug>(pageNumber, NO_OF_RECORDS, mRowCount, elements);
	
	                         } catch (SQLException ex) {
	                             // A failure gives a null page, which onPostExecute handles as no
	                             // data.
	                             ex.printStackTrace();
	                             mPage = null;
	                         }
	                         catch (Exception e) {
	                             e.printStackTrace();
	                             mPage = null;
	                         }
	                         return mPage;
	                };
	                protected void onPostExecute(Page<GenericDrug> result) {
	                    super.onPostExecute(result);
	                    ArrayAdapter<GenericDrug> adapter = (ArrayAdapter<GenericDrug>) getAdapter();
	                    if (result != null && result.getElements().size() > 0) {
	                    	adapter.addAll(result.getElements());
	                    	// More records remain while the adapter holds fewer items than the
	                    	// total count, e.g. 75 loaded of 300 leaves it true and 300 of 300
	                    	// sets it false.
	                    	setHasMoreRecords((adapter.getCount() < result.getTotalNoOfRecords()));
	                    	onDataFound();
	                    	// Rebuilt from this batch alone, so letters from earlier batches are
	                    	// replaced; a drug with an empty name would make substring throw here.
	                    	sectionLetters = new String[result.getElements().size()];
	                    	for(int i=0;i< sectionLetters.length;i++){
	                    		sectionLetters[i] = result.getElements().get(i).getName().substring(0, 1);	                    		
	                    	}
	                    } else {
	                        onDataNotFound();
	                    }
	                }
	            }.execute(new String[] {
	                null, null, null
	            });
	        	// Results arrive through onDataFound or onDataNotFound, not through this return
	        	// value.
	        	return null;
	    }

	    @Override
	    protected View getPendingView(ViewGroup parent) {
	        View pendingViewRoot = null;
	        pendingViewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.genericdrug_list_item, null);
	        mPendingView = pendingViewRoot.findViewById(R.id.txt_name);
	    	mPendingView.setVisibility(View.GONE);
	    	// mPendingView must hold the throbber before startProgressAnimation, so that the
	    	// spinner is rotated rather than the hidden name field.
	    	mPendingView = pendingViewRoot.findViewById(R.id.throbber);
	    	mPendingView.setVisibility(View.VISIBLE);
	    	startProgressAnimation();
	        
	        return pendingViewRoot;
	    }
	    
	    protected void startProgressAnimation() {
	        if (mPendingView != null) {
	            mPendingView.startAnimation(mRotate);
	        }
	    }

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Sections map one to one onto positions, so section index 3 scrolls to row 3.
			return sectionIndex;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sectionLetters;
		}
	    
}
