/*
 * Drives the logon screen through each answer the server can give for these users. alice with the
 * right password reaches home, while a wrong password leaves an error dialog on the logon screen.
 * After logging out, the logon screen shows the tenant's downloaded logos and font colour. bob's
 * expired password leads through a change-password dialog, and carol's logon leads through a
 * challenge question. Each step types into fields, taps a dialog button, and then checks the
 * activity that settle returns.
 */
package com.eldato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldato.android.resources.ResourceIds;

import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.android.v2.activity.PasswordExpiredActivityV2;
import com.eldato.android.v2.activity.TwoFactorAuthenticationActivityV2;

import org.junit.Test;

public class LogonTest extends LauncherTestBase {

	@Test
	public void rightPasswordReachesHome() throws Exception {
		assertEquals(HomeActivityV2.class, logon(launch("demo"), "alice", "alice123").getClass());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		assertEquals(LogonActivityV2.class, logon(launch("demo"), "alice", "wrong").getClass());
		assertEquals("Logon Error", shadowOf(dialog()).getTitle().toString());
		assertTrue(text(dialog()).contains("Invalid user ID or password."));
	}

	@Test
	public void rightPasswordAfterAWrongOneReachesHome() throws Exception {
		Activity logonScreen = logon(launch("demo"), "alice", "wrong");
		// Closing the error dialog leaves the logon screen on top, so the same screen can be used
		// again.
		assertEquals(LogonActivityV2.class, tap(DialogInterface.BUTTON_POSITIVE).getClass());
		assertEquals(HomeActivityV2.class, logon(logonScreen, "alice", "alice123").getClass());
	}

	@Test
	public void logonDownloadsTheTenantsBrandingThatTheLogonScreenShowsAfterLogOut() throws Exception {
		// Pressing back on the home screen opens a dialog; confirming it leads back to the logon
		// screen.
		logon(launch("demo"), "alice", "alice123").onBackPressed();
		Activity logonScreen = tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LogonActivityV2.class, logonScreen.getClass());
		// the tenant's logos as the stand-in serves them: orange on top, blue below; its font colour
		assertEquals(0xFFFF8800, pixel(logonScreen.findViewById(ResourceIds.cTopLogoImage)));
		assertEquals(0xFF0066CC, pixel(logonScreen.findViewById(ResourceIds.cBottomLogoImage)));
		assertEquals(0xFF1E5AA8, ((TextView) logonScreen.findViewById(ResourceIds.cUserId)).getCurrentTextColor());
	}

	/**
	 * Reads the top-left pixel of a shown logo; the cast requires its drawable to be a
	 * BitmapDrawable.
	 */
	private static int pixel(ImageView logo) {
		assertTrue(logo.isShown());
		return ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void expiredPasswordIsChangedAndLogsOn() throws Exception {
		// bob's password has expired, so logon leads to the password-expired screen rather than
		// home.
		assertEquals(PasswordExpiredActivityV2.class, logon(launch("demo"), "bob", "bob123").getClass());
		// Confirming the first dialog opens the change dialog, titled with the user's name.
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Password Expired for: bob", shadowOf(dialog()).getTitle().toString());
		// The first field takes the current password and the second the new one.
		fields(dialog()).get(0).setText("bob123");
		fields(dialog()).get(1).setText("bob456");
		assertEquals(HomeActivityV2.class, tap(DialogInterface.BUTTON_POSITIVE).getClass());
	}

	@Test
	public void emptyNewPasswordIsRefusedAndTheChangeDialogShowsAgain() throws Exception {
		logon(launch("demo"), "bob", "bob123");
		tap(DialogInterface.BUTTON_POSITIVE);
		// Only the current password is filled in, so the new password stays empty and the change
		// is refused.
		fields(dialog()).get(0).setText("bob123");
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Change Password Error", shadowOf(dialog()).getTitle().toString());
		tap(DialogInterface.BUTTON_POSITIVE);
		// the dialog shown again under the notice is the one on top once the notice is closed
		assertEquals("Password Expired for: bob", shadowOf(dialog()).getTitle().toString());
		fields(dialog()).get(1).setText("bob456");
		assertEquals(HomeActivityV2.class, tap(DialogInterface.BUTTON_POSITIVE).getClass());
	}

	@Test
	public void challengeAnswerLogsOn() throws Exception {
		// carol's logon leads to a challenge screen whose dialog shows her security question.
		Activity challenge = logon(launch("demo"), "carol", "carol123");
		assertEquals(TwoFactorAuthenticationActivityV2.class, challenge.getClass());
		assertEquals("What is the name of your first pet?", shadowOf(dialog()).getMessage().toString());
		// The answer goes into the dialog's first field, and confirming it reaches home.
		fields(dialog()).get(0).setText("rex");
		assertEquals(HomeActivityV2.class, tap(DialogInterface.BUTTON_POSITIVE).getClass());
	}
}
