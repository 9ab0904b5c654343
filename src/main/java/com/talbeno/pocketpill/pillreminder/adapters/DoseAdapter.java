package com.talbeno.pocketpill.pillreminder.adapters;

import android.app.Activity;

/**
 * Grid tiles of the night doses of a day.
 */
public class DoseAdapter extends DoseGridAdapter {
	public DoseAdapter(Activity activity) {
		super(activity, 3);
	}
}
