/*
 * A test that hands a Firebase messaging intent straight to the app's messaging service after
 * logon and checks the notification that gets posted. Its title and text come from the intent's
 * extras. Sending its content intent starts the notification activity, which leads on to home.
 */
package com.eldato.android.flows;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eldato.android.CvFirebaseMessagingService;
import com.eldato.android.LauncherTestBase;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.android.v2.activity.NotificationActivityV2;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages, handed to the app's messaging service as Firebase delivers them. */
public class PushTest extends LauncherTestBase {

	@Test
	public void pushedMessagePostsANotificationWhoseTapReturnsToTheApp() throws Exception {
		logon(launch("demo"), "alice", "alice123");
		Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("title", "Visit").putExtra("text", "Meet Acme at ten");
		// The service is created, then given the push through startCommand with flags 0 and start
		// id 1, as the system would deliver it.
		Robolectric.buildService(CvFirebaseMessagingService.class, push).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 0, which the service is expected to post under.
		Notification posted = shadowOf(notifications).getNotification(0);
		assertEquals("Visit", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Meet Acme at ten", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The start is recorded on the application's shadow; peekNextStartedActivity reads it
		// without taking it off, so settle still brings up the screen that follows.
		posted.contentIntent.send();
		assertEquals(NotificationActivityV2.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		// The notification screen passes on to home.
		assertEquals(HomeActivityV2.class, settle().getClass());
	}
}
