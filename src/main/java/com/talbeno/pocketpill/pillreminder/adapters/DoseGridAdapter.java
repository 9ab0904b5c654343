/*
 * setItems supplies the drugs and the day together. For each tile, the adapter queries whether a
 * dose event exists for that drug, day and this adapter's dose time. That one answer drives both
 * the check mark after the dose and the tile's background. The dose time is fixed at construction:
 * the public constructor uses 1, and the subclasses pass 0, 2 or 3.
 */
package com.talbeno.pocketpill.pillreminder.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.model.DoseItemList.DoseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Grid tiles of one dose time of a day (this one: the afternoon): the medication's picture, name
 * and dose; a tile turns green once that dose is taken.
 */
public class DoseGridAdapter extends BaseAdapter {
	private final Activity mActivity;
	/**
	 * Dose-time index 0..3, passed both to Drug.getDose and to the dose event query.
	 */
	private final int mDoseTime;
	private List<DoseItem> mItems = new ArrayList<>();
	/**
	 * Null until setItems is called; while it is null, no tile counts as taken.
	 */
	private Date mDate;

	public DoseGridAdapter(Activity activity) {
		this(activity, 1);
	}

	protected DoseGridAdapter(Activity activity, int doseTime) {
		mActivity = activity;
		mDoseTime = doseTime;
	}

	public void setItems(List<DoseItem> items, Date date) {
		mItems = items;
		mDate = date;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public DoseItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The drug's database id.
		return mItems.get(position).item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = convertView != null ? convertView
				: mActivity.getLayoutInflater().inflate(R.layout.pill_dose_grid_item, parent, false);
		final Drug drug = getItem(position).item;
		// Runs one database query for each tile on every getView; a non-empty result marks the
		// dose as taken.
		final boolean taken = mDate != null && !DoseEventQueries.findDoseEvents(drug, mDate, mDoseTime).isEmpty();

		final ImageView icon = (ImageView) view.findViewById(R.id.pill_dose_icon);
		// When the drug's icon is 0, the picture comes from its tablet shape; otherwise it comes
		// from its form icon.
		icon.setImageResource(drug.getIcon() == 0
				? MedstacApplication.getTabletWithNameModelForAValue(drug.getTabletShape()).icon
				: MedstacApplication.getIconForTheForm(drug.getIcon()));
		// The picture is tinted with the drug's tablet colour.
		icon.setColorFilter(MedstacApplication.getColorOfTabletForAValue(drug.getTabletcolor()));
		((TextView) view.findViewById(R.id.pill_dose_name)).setText(drug.getName());
		((TextView) view.findViewById(R.id.pill_dose_amount)).setText(drug.getDose(mDoseTime) + (taken ? " \u2713" : ""));
		// Set in both cases, because a recycled convertView may still show the green of another
		// drug.
		view.setBackgroundColor(mActivity.getResources().getColor(taken ? R.color.pill_taken : android.R.color.transparent));
		return view;
	}
}
