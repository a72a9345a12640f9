/*
 * Shows the diagnostics preference screen from an XML resource, after writing that resource's
 * default values into the default shared preferences.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;

public class DiagnosticsFragmentPref extends PreferenceFragment {

	private static Logger log = Logger.getLogger(DiagnosticsFragmentPref.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.debug("DiagnosticsPrefsFragment Arguments: " + getArguments());

		// With readAgain set to false, the defaults are applied only the first time, so later
		// calls leave stored values alone.
		PreferenceManager.setDefaultValues(getActivity(),
				R.xml.diagnostics_fragment_preferences, false);
		addPreferencesFromResource(R.xml.diagnostics_fragment_preferences);
	}

}
