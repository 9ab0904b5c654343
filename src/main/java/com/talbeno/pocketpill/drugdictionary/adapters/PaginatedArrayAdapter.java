/*
 * Base class for list adapters that load rows in pages into a wrapped ListAdapter. getCount adds
 * one extra row while more records are expected. When getView reaches that row, it asks the
 * subclass for a pending view and calls getData with the current count. mPendingView stays set
 * until onDataFound clears it, so each loading row starts only one fetch. The subclass then calls
 * onDataFound, which keeps the extra row only while the count is below mRowCount, or
 * onDataNotFound, which turns every row into the not-found message once the total is zero.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PaginatedArrayAdapter extends ArrayAdapter {
	private final ListAdapter mAdapter;
	protected final Context mContext;
	private View mPendingView;
	private int mPendingResource;
    protected Boolean mIsPaginated = true;

	protected final OrmliteHelper mDBHelper;
	protected final RotateAnimation mRotate;
	/**
	 * String resource id shown in the not-found layout.
	 */
	private int mMessage;
	protected final int NO_OF_RECORDS = 100;
	private final AtomicBoolean mHasMoreRecords = new AtomicBoolean(true);
	private final AtomicLong pageNum = new AtomicLong(0);
	protected long mRowCount = 0;
    protected Boolean mHasData = true;
    protected Boolean mRowsCounted = false;

    public PaginatedArrayAdapter(final Context context,
	    final ListAdapter adapter, int pendingResourceId,
	    OrmliteHelper ormliteHelper, int message) {
	super(context, pendingResourceId);
	this.mContext = context;
	this.mAdapter = adapter;
	this.mPendingResource = pendingResourceId;
	this.mDBHelper = ormliteHelper;
	// Spins one full turn around the view's centre every 600 ms and repeats without end.
	mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
		Animation.RELATIVE_TO_SELF, 0.5f);
	mRotate.setDuration(600);
	mRotate.setRepeatMode(Animation.RESTART);
	mRotate.setRepeatCount(Animation.INFINITE);

    this.mMessage = message;
    }

    public ListAdapter getAdapter() {
	return mAdapter;
    }

    @Override
    public int getCount() {
	// For example, 100 loaded rows with more expected gives 101 rows, the last being the loading
	// indicator.
	return (mHasMoreRecords.get()) ? getAdapter().getCount() + 1
		: getAdapter().getCount(); // 1 extra row for the loading indicator
    }

    protected abstract View getCustomView(ListAdapter adapter, int position,
	    View convertView, ViewGroup parent);

    protected abstract Exception getData(long noOfRecordsFetched);

    @Override
    public Object getItem(int position) {
    	// Returns null while the wrapped adapter is empty.
    	return getAdapter().getCount() > 0 ? getAdapter().getItem(position) : null ;
    }

    @Override
    public long getItemId(int position) {
	return getAdapter().getItemId(position);
    }

    public AtomicLong getPageNum() {
	return pageNum;
    }

    protected abstract View getPendingView(ViewGroup parent);

    @Override
    public View getView(final int position, View convertView,
	    ViewGroup parent) {
        // Once mHasData is false, every row shows the not-found message set up in the constructor.
        if(!mHasData){
          convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.data_not_found, null );
          TextView tv = (TextView) convertView.findViewById( R.id.txt_no_records);
          tv.setText(mMessage);
        }
	   else if (mIsPaginated && position >= getAdapter().getCount() && mHasMoreRecords.get()) {
              // While a fetch is running, further calls reuse the same pending view and start no
              // second fetch.
              if ( mPendingView == null ) {
                mPendingView = getPendingView(parent);
                try {
                  getData(getAdapter().getCount());
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              convertView = mPendingView;

      } else {
          convertView = getCustomView(getAdapter(), position, convertView,
                  parent);
      }
      return convertView;
    }


    protected void onDataFound() {
	mPendingView = null;
	// For example, 200 loaded rows and a total of 250 keeps the loading row; at 250 it disappears.
	this.setHasMoreRecords(getAdapter().getCount() < mRowCount);
	notifyDataSetChanged();
    }

    protected void onDataNotFound() {
    	// A fetch that finds nothing only turns on the not-found message when nothing exists at
    	// all; rows already shown stay.
    	if(mRowCount == 0) {
        mHasData = false;
    	}
	notifyDataSetChanged();
    }

	public void setHasMoreRecords(boolean moreRecords) {
		mHasMoreRecords.set(moreRecords);
	}

	protected abstract void startProgressAnimation();
}
