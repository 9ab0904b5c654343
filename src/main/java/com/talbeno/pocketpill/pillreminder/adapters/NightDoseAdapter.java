package com.talbeno.pocketpill.pillreminder.adapters;

import android.app.Activity;

/**
 * Grid tiles of the night doses of a day.
 */
public class NightDoseAdapter extends DoseGridAdapter {
	public NightDoseAdapter(Activity activity) {
		super(activity, 3);
	}
}
