/*
 * Builds a single preference screen from every XML resource registered through
 * addSettingsResource, then fills in the summaries of two checkbox preferences with the app name.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Static and shared by every instance: ids must be added before the activity is created, and
     * an id added twice has its preferences inflated twice.
     */
    private static ArrayList<Integer> sSettingsResources = new ArrayList<Integer>();

    public static void addSettingsResource(int resource) {
        sSettingsResources.add(resource);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are inflated in the order they were added, which sets the order on screen.
        for (Integer resource : sSettingsResources) {
            addPreferencesFromResource(resource);
        }

        // Set intercept key summary dynamically
        CheckBoxPreference chkBoxPref = (CheckBoxPreference)getPreferenceManager()
            .findPreference(getString(R.string.intercept_calls_to_care_key));
        // Either preference is absent when no registered resource defines its key; the null checks
        // then skip it.
        if (chkBoxPref != null) {
            // The summary resource is a format string that takes the app name as its argument.
            String summary = getString(R.string.intercept_calls_to_care_summary,
                        getString(R.string.app_name));
            chkBoxPref.setSummary(summary);
        }

        // Set auto update key summary dynamically
        chkBoxPref = (CheckBoxPreference)getPreferenceManager()
                .findPreference(getString(R.string.update_preferences_key));
        if (chkBoxPref != null) {
            String summary = getString(R.string.update_preferences_summary,
                        getString(R.string.app_name));
            chkBoxPref.setSummary(summary);
        }
    }
}
