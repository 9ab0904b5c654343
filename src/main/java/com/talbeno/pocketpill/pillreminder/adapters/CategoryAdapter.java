/*
 * Binds an array of TabletWithNameModel into list rows. Each row is the given layout, reused when
 * the list passes a view back. Its icon and title views are found by type through a depth-first
 * search, not by id.
 */
package com.talbeno.pocketpill.pillreminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeno.pocketpill.drugdictionary.model.TabletWithNameModel;

/**
 * The tablet shapes to choose from: each item's icon and title in the given item layout (its first
 * ImageView and first TextView).
 */
public class CategoryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final int mLayoutRes;
	/**
	 * Held as passed: its length is the count, and positions index it directly.
	 */
	private final TabletWithNameModel[] mItems;

	public CategoryAdapter(Context context, int layoutRes, TabletWithNameModel[] items) {
		mInflater = LayoutInflater.from(context);
		mLayoutRes = layoutRes;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = convertView != null ? convertView : mInflater.inflate(mLayoutRes, parent, false);
		final ImageView icon = find(view, ImageView.class);
		final TextView title = find(view, TextView.class);
		// If the layout has no ImageView or no TextView, that part is left unset.
		if (icon != null) {
			icon.setImageResource(mItems[position].icon);
		}
		if (title != null) {
			title.setText(mItems[position].title);
		}
		return view;
	}

	/**
	 * Depth-first, children in order: returns the view itself if it matches, else the first match
	 * in its subtree, else null.
	 */
	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i != group.getChildCount(); ++i) {
				final V found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
