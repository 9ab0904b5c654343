/*
 * Lists drug groups from the database in pages of 100 rows, at one of three levels: "MainGroup",
 * "SubGroup" or "GenericName". getData runs the query in an AsyncTask. The query filters active
 * rows, adds an optional main-group filter and a filter for the level, counts distinct values
 * once, and fetches one page. On the UI thread the page is appended to the wrapped ArrayAdapter,
 * and onDataFound or onDataNotFound from PaginatedArrayAdapter decides whether the loading row
 * stays. getCustomView picks a row layout by level. The level and the group values must be set
 * before any row is drawn or fetched, because both paths call equals on them.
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
import android.widget.RelativeLayout;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.GroupRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.ui.TextView;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends PaginatedArrayAdapter {
	/**
	 * Page size for the query; the page number is the count already fetched divided by this value.
	 */
	private static final int NO_OF_RECORDS = 100;
	private final Context mContext;
	/**
	 * An empty string means no main-group filter; getData calls equals on it, so it must not be
	 * null.
	 */
	private String mMainGroupVal;
	EntityRepository<Groups> mGroupsRepository;
	private String mLevel;
	private String mGroupVal;

	/**
	 * The view that startProgressAnimation rotates; getPendingView points it at the throbber.
	 */
	private View mPendingView = null;
	private List<Groups> mList;

	/**
	 * This constructor leaves mLevel and mMainGroupVal null, so a caller that uses it alone must
	 * call setLevel and set the other values before getView or getData runs.
	 */
	public GroupsAdapter(Context context, ListAdapter adapter,
			int itemResourceId, OrmliteHelper dbHelper) throws SQLException {
		super(context, adapter, itemResourceId, dbHelper,
				R.string.groups_not_found);
		this.mContext = context;
		mList = new ArrayList<Groups>();

		mGroupsRepository = new GroupRepository<Groups>(this.mContext,
				dbHelper, Groups.class);
	}

	/**
	 * With isPaginated false, the parent's getView never shows the pending row and never starts a
	 * fetch from a scroll.
	 */
	public GroupsAdapter(Context context, ListAdapter adapter,
			int itemResourceId, OrmliteHelper dbHelper, String level,
			String groupVal, Boolean isPaginated, String mainGroupVal)
			throws SQLException {
		this(context, adapter, itemResourceId, dbHelper, level, groupVal,
				mainGroupVal);
		this.mIsPaginated = isPaginated;
	}

	public GroupsAdapter(Context context, ListAdapter adapter,
			int itemResourceId, OrmliteHelper dbHelper, String level,
			String groupVal, String mainGroupVal) throws SQLException {
		this(context, adapter, itemResourceId, dbHelper);

		this.setLevel(level);
		this.mGroupVal = groupVal;
		this.mMainGroupVal = mainGroupVal;

	}

	@Override
	protected View getCustomView(ListAdapter adapter, int position,
			View convertView, ViewGroup parent) {

		// A new row is inflated on every call; the recycled convertView is not reused.
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.group_list_item, null);
		// If the wrapped adapter is empty, the row becomes the data_not_found layout.
		if (adapter.getCount() > 0) {
			String mainGroup = ((Groups) adapter.getItem(position))
					.getMainGroup();
			String genericName = ((Groups) adapter.getItem(position))
					.getGenericName();
			String subGroup = ((Groups) adapter.getItem(position)).getSubGroup();

			if (mLevel.equals("MainGroup")) {
				mPendingView = convertView.findViewById(R.id.txt_name);
				TextView subTextview = (TextView) convertView
						.findViewById(R.id.txt_name);
				subTextview.setText(mainGroup);
			} else if (mLevel.equals("SubGroup")) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.groups_list_sub_group, null);
				mPendingView = convertView.findViewById(R.id.txt_name);
				TextView subTextview = (TextView) convertView
						.findViewById(R.id.txt_name);
				subTextview.setText(mainGroup);

				// The subgroup value is split on ';'. The first part goes into txt_name and the
				// second, if present, into txt_subtext. For example, "A;B" shows "A" with "B"
				// below it, and "A" alone shows only "A".
				String[] subgroupArray = subGroup.split(";");
				// With two parts, the name view gets margins and padding so that it and the
				// subtext fit in the row.
				if (subgroupArray.length >= 2) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

					params.setMargins(7, 7, 0, 0); // substitute parameters for
												// left, top, right, bottom
					subTextview.setLayoutParams(params);
					subTextview.setPadding(
							AppUtils.convertDpToPixel(10, mContext), AppUtils.convertDpToPixel(5, mContext), 0, 2);

				}
				subTextview.setText(subgroupArray[0]);

				if (subgroupArray.length >= 2) {
					TextView genericNameTextview = (TextView) convertView
							.findViewById(R.id.txt_subtext);
					genericNameTextview.setPadding(AppUtils.convertDpToPixel(7, mContext), 0, 0,
							AppUtils.convertDpToPixel(5, mContext));
					genericNameTextview.setVisibility(View.VISIBLE);
					genericNameTextview.setText(subgroupArray[1]);
				}
			} else if (mLevel.equals("GenericName")) {
				mPendingView = convertView.findViewById(R.id.txt_name);
				TextView subTextview = (TextView) convertView
						.findViewById(R.id.txt_name);
				subTextview.setText(mainGroup);
				subTextview.setText(genericName);
			}

		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.data_not_found, null);
		}
		convertView
				.setBackgroundResource(R.drawable.medstac_list_selector_holo_light);
		return convertView;
	}

	@Override
	protected Exception getData(final long noOfRecordsFetched) {
		new AsyncTask<String, ListView, Page<Groups>>() {

			@Override
			protected Page<Groups> doInBackground(String... params) {
				List<Groups> resultList = null;
				Page<Groups> page = null;
				try {
					// Integer division gives the page index; for example, 200 rows already fetched
					// gives page 2.
					long pageNum = noOfRecordsFetched / NO_OF_RECORDS;
					Where<Groups, Integer> where = mGroupsRepository.getWhere();
					// This is the column whose distinct values are counted: mainGroup by default,
					// subGroup at the SubGroup level and GenericName at the GenericName level.
					String distinctColumn = "mainGroup";
					where.eq("IsActive", true);

					if(!mMainGroupVal.equals("")) {
						where.and().eq("mainGroup", mMainGroupVal.trim());
					}
					// At the SubGroup level mGroupVal is the chosen main group; at the GenericName
					// level it is the chosen subgroup.
					if (getLevel().equals("SubGroup")) {
						where.and().eq("mainGroup", mGroupVal.trim());
						distinctColumn = "subGroup";
					} else if (getLevel().equals("GenericName")) {
						where.and().eq("subGroup", mGroupVal.trim());
						distinctColumn = "GenericName";
					}
					// The total is counted only once per adapter; mRowCount then limits paging
					// through onDataFound in the parent.
					if (!mRowsCounted) {
						mRowCount = mGroupsRepository.count(where,
								distinctColumn);
						mRowsCounted = true;
					}
					resultList = mGroupsRepository.getDistinct(getLevel(),
							where, pageNum, NO_OF_RECORDS, true, getLevel());
					page = new Page<Groups>(pageNum, NO_OF_RECORDS,
							mRowCount, resultList);
				} catch (SQLException e) {
					// Any exception leaves page null, which onPostExecute handles the same way as
					// an empty result.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return page;
			}

			@Override
			protected void onPostExecute(final Page<Groups> page) {
				super.onPostExecute(page);
				// Runs on the UI thread, so the wrapped adapter is changed there. It must be an
				// ArrayAdapter of Groups for this cast to work.
				ArrayAdapter<Groups> adapter = (ArrayAdapter<Groups>) GroupsAdapter.this
						.getAdapter();
				if (page != null && page.getElements().size() > 0) {
					adapter.addAll(page.getElements());
					onDataFound();
				} else {
					// The parent switches to the not-found message only when the counted total is
					// zero. The event is sent on every empty or failed fetch.
					onDataNotFound();
					EventBus.send("data_not_found");
				}
			}
		}.execute(null, null, null);
		// The query runs on another thread, so nothing it throws reaches the caller through this
		// return value.
		return null;
	}

	public String getLevel() {
		return mLevel;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		// The loading row reuses the generic drug item layout, hiding its name and showing its
		// spinning throbber.
		View row = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.genericdrug_list_item, null);
		mPendingView = row.findViewById(R.id.txt_name);
		mPendingView.setVisibility(View.GONE);
		mPendingView = row.findViewById(R.id.throbber);
		mPendingView.setVisibility(View.VISIBLE);
		startProgressAnimation();
		return row;
	}

	public void replaceItems() {
		// Sends an invalidation followed by a change notice to attached views.
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	public void setLevel(String level) {
		this.mLevel = level;
	}

	@Override
	protected void startProgressAnimation() {
		// Does nothing until a pending or name view has been assigned.
		if (mPendingView != null) {
			mPendingView.startAnimation(mRotate);
		}
	}
}
