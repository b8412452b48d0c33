/*
 * Checks the first screen the launcher leads to: the logon form with its fields, checkboxes and
 * button shown and enabled. It also covers a first run with no tenant stored, where an empty
 * tenant entry makes logon fail with an error.
 */
package com.eldato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.eldato.android.resources.ResourceIds;
import com.eldato.android.v2.activity.LogonActivityV2;

import org.junit.Test;

public class LaunchTest extends LauncherTestBase {

	@Test
	public void launcherOpensLogonScreen() throws Exception {
		// Launching with tenant "demo" stored goes straight to the logon form, with no alert
		// dialog shown.
		Activity logon = launch("demo");
		assertEquals(LogonActivityV2.class, logon.getClass());
		assertNull(dialog());
		for (int id : new int[] {ResourceIds.cUserId, ResourceIds.cPassword, ResourceIds.cShowPasswordCheckbox,
				ResourceIds.cSavePasswordCheckbox, ResourceIds.cLogonButton}) {
			assertEquals(View.VISIBLE, logon.findViewById(id).getVisibility());
		}
		assertTrue(logon.findViewById(ResourceIds.cLogonButton).isEnabled());
	}

	@Test
	public void firstRunAsksForTenantAndLogonRefusesBlankOne() throws Exception {
		// With no tenant stored, the launcher first asks for one in a dialog.
		Activity logon = launch(null);
		assertEquals("Enter Tenant ID", shadowOf(dialog()).getTitle().toString());
		// Confirming the tenant dialog without typing leaves the tenant blank.
		tap(DialogInterface.BUTTON_POSITIVE);
		// Logon stays on the same logon screen when the tenant is blank.
		assertEquals(logon, logon(logon, "alice", "alice123"));
		assertEquals("Logon Error", shadowOf(dialog()).getTitle().toString());
		assertTrue(text(dialog()).contains("The Tenant ID specified in the preferences is blank."));
	}
}
