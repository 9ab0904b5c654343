package com.talbeno.pocketpill.pillreminder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talbeno.pocketpill.R;

/**
 * The pill reminder's settings (R.xml.settings): the times at which the four dose times begin.
 * Leaving the screen sets the dose alarm again for the times chosen.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoseTimeManager.init(this);
	}
}
