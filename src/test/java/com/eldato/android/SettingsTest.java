/*
 * Robolectric tests that open Settings from the logon screen's options menu, change a preference
 * there, press back and check what follows. A server address typed in Settings decides where the
 * logon goes. A diagnostics switch lets repeated logo taps open the console, whose Clear Log
 * empties the recorded calls. Each test continues on whatever screen settle returns after the
 * preference is changed.
 */
package com.eldato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;

import com.eldato.android.activity.AppConsoleActivity;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.android.v2.activity.PreferencesActivityV2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends LauncherTestBase {

	@Test
	public void serverAddressSetInSettingsIsWhereLogonGoes() throws Exception {
		// A different address is stored first, so a passing logon shows that the value typed in
		// Settings replaced it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("hostPathPref", "http://127.0.0.1:9").commit();
		Activity logon = launch("demo");
		EditText password = (EditText) logon.findViewById(ResourceIds.cPassword);
		password.setText("alice123");
		shadowOf(logon).getOptionsMenu().performIdentifierAction(ResourceIds.cMenuSettings, 0);
		Activity settings = settle();
		assertEquals(PreferencesActivityV2.class, settings.getClass());
		((EditTextPreference) ((PreferenceActivity) settings).findPreference("hostPathPref")).setText(server.url());
		settings.onBackPressed();
		// Back from Settings must land on the same logon instance, not a new one, or the typed
		// password would be lost.
		assertEquals(logon, settle());
		assertEquals("the typed password outlasts the trip to Settings", "alice123", password.getText().toString());
		assertEquals(HomeActivityV2.class, logon(logon, "alice", "alice123").getClass());
	}

	@Test
	public void diagnosticsSetInSettingsLetQuickLogoTapsOpenTheConsoleWhoseClearLogEmptiesTheCallLog() throws Exception {
		Activity logon = launch("demo");
		shadowOf(logon).getOptionsMenu().performIdentifierAction(ResourceIds.cMenuSettings, 0);
		Activity settings = settle();
		((CheckBoxPreference) ((PreferenceActivity) settings).findPreference("diagnosticsPref")).setChecked(true);
		settings.onBackPressed();
		Activity home = logon(settle(), "alice", "alice123");
		// Three clicks in a row on the top logo; the console opening shows that the diagnostics
		// switch took effect.
		for (int i = 0; i < 3; i++) home.findViewById(ResourceIds.cTopLogoImage).performClick();
		AppConsoleActivity console = (AppConsoleActivity) settle();
		// Logon and home leave call records behind, so Clear Log has something to empty.
		assertTrue(AndroidApplicationProvider.getInstance().getCallRecords().length > 0);
		Menu menu = shadowOf(console).getOptionsMenu();
		// The Clear Log item is found by its title and handed straight to the console's click
		// handler.
		for (int i = 0; i < menu.size(); i++) {
			if ("Clear Log".equals(menu.getItem(i).getTitle())) console.onMenuItemClick(menu.getItem(i));
		}
		settle();
		assertEquals(0, AndroidApplicationProvider.getInstance().getCallRecords().length);
		// After clearing, the console shows its empty-log text in place of entries.
		assertNotNull(find(console.getWindow().getDecorView(), "No Log Entries to display"));
	}
}
