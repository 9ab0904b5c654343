/*
 * Feeds a paged list of active brand companies from the local ORMLite database into a list view.
 * getData starts a background task that, on its first run, counts the matching rows into the
 * inherited mRowCount. It then loads one page of distinct Company values ordered by company. Back
 * on the UI thread it appends them to the wrapped ArrayAdapter and reports found or not found.
 * getCustomView draws each loaded row, or a not-found layout while the count is zero, and
 * getPendingView supplies the spinning placeholder row shown while a page loads.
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
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BrandPaginatedAdapter extends PaginatedArrayAdapter {
    private EntityRepository<Brands> mBrandsRepository;
    /**
     * Page size for getData: the index passed in is divided by it to pick the page, so an index of
     * 250 requests page 2.
     */
    protected final int NO_OF_RECORDS = 100 ;
    /**
     * Shared by getCustomView and getPendingView; whichever of them ran last decides which view
     * startProgressAnimation rotates.
     */
    private View mPendingView = null;
	private int mGenericId;
	private List<Brands> mList = new ArrayList<Brands>();
    private int mPendingResource;
    private Context mContext;
    
    /**
     * Builds the brand repository that every getData call queries. mContext stays null with this
     * constructor; only the five-argument one sets it.
     */
    public BrandPaginatedAdapter(Context context, ListAdapter mAdapter, int pendingResource, OrmliteHelper ormLiteDatabaseHelper) throws SQLException {
    	super(context, mAdapter, pendingResource, ormLiteDatabaseHelper, R.string.brands_not_found);
    	mBrandsRepository = new OrmLiteRepository<Brands>(context,ormLiteDatabaseHelper, Brands.class);
        mPendingResource = pendingResource;
    }
    
    /**
     * The notFoundMessageId argument is not read; the message shown is always brands_not_found.
     */
    public BrandPaginatedAdapter(Context context, ListAdapter mAdapter, int pendingResource,OrmliteHelper ormLiteDatabaseHelper, int notFoundMessageId) throws SQLException {
    	this(context, mAdapter, pendingResource,ormLiteDatabaseHelper);
    	mContext = context;
    }
    
    public BrandPaginatedAdapter(Context context, ListAdapter mAdapter, int pendingResource,OrmliteHelper ormLiteDatabaseHelper, Boolean IsPaginated, int notFoundMessageId) throws SQLException {
    	this(context, mAdapter, pendingResource,ormLiteDatabaseHelper,notFoundMessageId);
    	// Assigned after both chained constructors have run, so this value is the one left in
    	// mIsPaginated.
    	this.mIsPaginated = IsPaginated;
    }

    @Override
    protected View getCustomView(ListAdapter mAdapter, int position, View view, ViewGroup parent) {
        View pendingViewRoot = null;
        // mRowCount is zero before the first count completes or when there are no active brands;
        // in both cases the row shows data_not_found instead of a company.
        if (mRowCount == 0) {
            pendingViewRoot = LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.data_not_found, null);
        } else {
            pendingViewRoot = LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.brand_list_item, null);
            // The company is read from the wrapped adapter, so position must index an element that
            // onPostExecute has already added.
            mPendingView = pendingViewRoot.findViewById(R.id.txt_name);
            ((TextView) mPendingView).setText(((Brands) mAdapter.getItem(position)).getCompany());
        }

        return pendingViewRoot;
    }

    @Override
    protected Exception getData(final long index) {
    	
    	try {
            new AsyncTask<String, ListView, Page<Brands>>() {
                @Override
                protected Page<Brands> doInBackground(String... params) {
                    Page<Brands> mPage = null;
                    // Integer division of the records already loaded by the page size, e.g. index
                    // 0 gives page 0 and index 199 gives page 1.
                    long pageNumber = index / NO_OF_RECORDS;
                    String[] orderby_strings = {
                        "Company"
                    };
                    try {
                        
                        Where<Brands, Integer> where = mBrandsRepository.getWhere();
                        where.eq("IsActive", true);
                        where.toString();
                        // The count runs once per adapter and is reused for every later page, so
                        // rows added to the table afterwards are not reflected in mRowCount.
                        if (!mRowsCounted) {
                            mRowCount = mBrandsRepository.count(where, "Company");
                            mRowsCounted = true;
                        }
                        PreparedQuery<Brands> preparedQuery = where.prepare();
                        
                        // Distinct on Company, so several brand rows sharing one company give a
                        // single list entry; the count above is taken on the same column.
                        List<Brands> elements = mBrandsRepository.getDistinct("Company",where, pageNumber, NO_OF_RECORDS,true,orderby_strings);
                        mPage = new Page<Brands>(pageNumber, NO_OF_RECORDS, mRowCount, elements);
                            
                        
                    } catch (SQLException ex) {
                        // Any failure leaves the page null, which onPostExecute treats the same as
                        // an empty page.
                        ex.printStackTrace();
                        mPage = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        mPage = null;
                    }
                    return mPage;
                }

                @Override
                protected void onPostExecute(Page<Brands> result) {
                    super.onPostExecute(result);
                    // Runs on the UI thread, so adding to the adapter here updates the list
                    // directly; the cast requires the wrapped adapter to be an ArrayAdapter of
                    // Brands.
                    ArrayAdapter<Brands> adapter = (ArrayAdapter<Brands>) getAdapter();
                    if (result != null && result.getElements().size() > 0) {                    	
                    	adapter.addAll(result.getElements());                        
                        onDataFound();
                    } else {
                        // Also reached when the query failed, because doInBackground returns null
                        // in that case.
                        onDataNotFound();
                    }
                }
            }.execute(new String[] {
                null, null, null
            });
        } catch (Exception e) {
            return null;
        }
        // Loading is asynchronous, so results arrive through onDataFound or onDataNotFound and
        // never through this return value.
        return null;
    	
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View pendingViewRoot = null;
        pendingViewRoot = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.brands_list_item, null);
        mPendingView = pendingViewRoot.findViewById(R.id.txt_name);
        // The name field is hidden and the throbber shown; mPendingView must point at the throbber
        // before startProgressAnimation runs, or a different view would be rotated.
        mPendingView.setVisibility(View.GONE);
        mPendingView = pendingViewRoot.findViewById(R.id.throbber);
        mPendingView.setVisibility(View.VISIBLE);
        startProgressAnimation();

        return pendingViewRoot;
    }

    @Override
    protected void startProgressAnimation() {
        // Does nothing until a pending or item view has been inflated.
        if (mPendingView != null) {
            mPendingView.startAnimation(mRotate);
        }
    }

	
}
