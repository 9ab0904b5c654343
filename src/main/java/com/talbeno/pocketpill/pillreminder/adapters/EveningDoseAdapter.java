package com.talbeno.pocketpill.pillreminder.adapters;

import android.app.Activity;

/**
 * Grid tiles of the evening doses of a day.
 */
public class EveningDoseAdapter extends DoseGridAdapter {
	public EveningDoseAdapter(Activity activity) {
		super(activity, 2);
	}
}
