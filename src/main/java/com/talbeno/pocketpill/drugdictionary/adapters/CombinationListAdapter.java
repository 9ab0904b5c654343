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

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the active combination drugs whose name contains the current generic's name, one page at a
 * time.
 */
public class CombinationListAdapter extends PaginatedArrayAdapter {

    private final Context mContext;
    private final EntityRepository<GenericDrug> mRepositoryService;
    private final List<GenericDrug> mList;
    private View mPendingView = null;
    private long mGenericId;
    private String mGenericName;

    public CombinationListAdapter(Context context, ListAdapter list, int resource,
                                  OrmliteHelper dbHelper, long genericId, String genericName) throws SQLException {
        super(context, list, resource, dbHelper, R.string.combinations_not_found);
        mRepositoryService = new OrmLiteRepository<GenericDrug>(context, dbHelper, GenericDrug.class);
        mContext = context;
        mList = new ArrayList<GenericDrug>();
        mGenericId = genericId;
        mGenericName = genericName;
    }

    /**
     * Returns a custom view based on the position of data within the adapter. The custom view will be
     * added to the parent view passed in this method.
     *
     * @param position    - Position of the data from the data source to the list
     * @param view        - Any reusable view that can be used in the listview
     * @param parentGroup - ViewGroup to which the view should be added
     * @return View to be shown for a particular data at the specified position.
     */
    @Override
    protected View getCustomView(ListAdapter list, int position, View view, ViewGroup parentGroup) {
        // Always inflates a new row. The not-found layout is used only when the underlying list is
        // empty.
        LayoutInflater inflater = LayoutInflater.from(parentGroup.getContext());
        View convertView = inflater.inflate(R.layout.genericdrug_list_item, null);
        mPendingView = convertView.findViewById(R.id.txt_name);
        if (list.getCount() > 0) {
            ((TextView) mPendingView).setText(((GenericDrug) list.getItem(position))
                    .getName().trim());
        } else {
            inflater = LayoutInflater.from(parentGroup.getContext());
            convertView = inflater.inflate(R.layout.data_not_found, null);
        }
        return convertView;
    }

    /**
     * Fetches the new/more data to be shown on the list
     *
     * @param noOfRecordsFetched - Number of records already fetched
     */
    @Override
    protected Exception getData(long noOfRecordsFetched) {
        // Loads the next page in the background and always returns null. The caller learns the
        // result through onDataFound or onDataNotFound.
        AsyncTask<String, ListView, Page<GenericDrug>> task = new AsyncTask<String, ListView, Page<GenericDrug>>() {
            @Override
            protected Page<GenericDrug> doInBackground(String... p_Params) {
                Page<GenericDrug> genericDrugPage = null;
                try {
                    long pageNo;
                    // Page size is fixed at 100, so 100 records already fetched gives page 1.
                    pageNo = noOfRecordsFetched / NO_OF_RECORDS;
                    Where<GenericDrug, Integer> where = mRepositoryService.getWhere();
                    where.eq("IsActive", true)
                            .and()
                            .eq("IsCombination", true)
                            .and()
                            .like("Name", "%" + mGenericName + "%");
                    // Counts again on every page, unlike BrandListAdapter, so the total stays
                    // current.
                    long rowCount = mRepositoryService.count(where);
                    List<GenericDrug> genericDrugList = mRepositoryService.get(where, pageNo, NO_OF_RECORDS, true, "Name");
                    genericDrugPage =
                            new Page<GenericDrug>(pageNo, NO_OF_RECORDS, rowCount, genericDrugList);
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return genericDrugPage;
            }

            @Override
            protected void onPostExecute(Page<GenericDrug> result) {
                super.onPostExecute(result);
                ArrayAdapter<GenericDrug> adapter = (ArrayAdapter<GenericDrug>) getAdapter();
                if (result != null && result.getElements().size() > 0) {
                    adapter.addAll(result.getElements());
                    // More records are requested only while the loaded count is below the total;
                    // for example, 100 loaded out of 250 continues.
                    setHasMoreRecords(adapter.getCount() < result.getTotalNoOfRecords());
                    onDataFound();
                } else {
                    // A failed query returns null, and that is shown the same way as an empty
                    // result.
                    onDataNotFound();
                }
            }
        };
        task.execute(null, null, null);
        return null;
    }

    /**
     * Returns a pending view to be shown on the list while the actual data is being fetched. The custom view will be
     * added to the parent view passed in this method.
     *
     * @param parentGroup - ViewGroup to which the view should be added
     * @return View to be shown as pending
     */
    @Override
    protected View getPendingView(ViewGroup parentGroup) {
        // Inflate the layout of the pending view and return it
        LayoutInflater inflater = LayoutInflater.from(parentGroup.getContext());
        View convertView = inflater.inflate(R.layout.genericdrug_list_item, null);
        mPendingView = convertView.findViewById(R.id.txt_name);
        mPendingView.setVisibility(View.GONE);
        mPendingView =
                convertView.findViewById(R.id.throbber);
        mPendingView.setVisibility(View.VISIBLE);
        startProgressAnimation();
        return convertView;
    }

    /**
     * Starts the progress animation on the pending view
     */
    @Override
    protected void startProgressAnimation() {
        if (mPendingView != null) {
            mPendingView.startAnimation(mRotate);
        }
    }
}
