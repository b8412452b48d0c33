/*
 * Shows the app's preference screen. Each orientation's one-column-per-row checkbox stays enabled
 * only while that orientation's regions-per-row list is set to 1. The states are recomputed in
 * onResume and on every preference change, and the change listener is registered only between
 * onResume and onPause.
 */
package com.eldato.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.eldato.android.AppPreferences;
import com.eldato.android.resources.LayoutResources;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so it runs before the preference content is added.
		ActivityController.addSecureFlag(this);
		super.onCreate(savedInstanceState);
		AppPreferences.getInstance(this);
		addPreferencesFromResource(LayoutResources.panel_list_preferences);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		updatePreferenceStates();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updatePreferenceStates();
	}

	@SuppressWarnings("deprecation")
	private void updatePreferenceStates() {
		ListPreference regionsPerRow = (ListPreference) findPreference("list_preference_portrait_regions_per_row");
		// The list value must be an integer string; Integer.valueOf throws otherwise, including on
		// a null value. Example: a value of "2" gives regionCount 2 and disables the portrait
		// checkbox, while "1" enables it.
		int regionCount = Integer.valueOf(regionsPerRow.getValue());
		CheckBoxPreference forceSingleColumnPerRow = (CheckBoxPreference) findPreference("list_preference_portrait_one_column_per_row");
		if (regionCount == 1) {
			forceSingleColumnPerRow.setEnabled(true);
		} else {
			forceSingleColumnPerRow.setEnabled(false);
		}
		
		regionsPerRow = (ListPreference) findPreference("list_preference_landscape_regions_per_row");
		// The landscape pair follows the same rule independently of the portrait settings.
		regionCount = Integer.valueOf(regionsPerRow.getValue());
		forceSingleColumnPerRow = (CheckBoxPreference) findPreference("list_preference_landscape_one_column_per_row");
		if (regionCount == 1) {
			forceSingleColumnPerRow.setEnabled(true);
		} else {
			forceSingleColumnPerRow.setEnabled(false);
		}
		
	}
}
