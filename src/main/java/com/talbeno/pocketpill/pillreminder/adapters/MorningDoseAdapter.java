package com.talbeno.pocketpill.pillreminder.adapters;

import android.app.Activity;

/**
 * Grid tiles of the morning doses of a day.
 */
public class MorningDoseAdapter extends DoseGridAdapter {
	public MorningDoseAdapter(Activity activity) {
		super(activity, 0);
	}
}
