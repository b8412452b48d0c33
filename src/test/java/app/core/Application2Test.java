/*
 * Starts the app as the Android side builds it and checks logon against the test server: tenant
 * resolution, session settings, failing credentials, an expired password, a security challenge, a
 * dialog closed on the server, an ended session, and closing the last open dialog. Dialogs are
 * created and closed off the main thread, where the app's progress helpers run the action in
 * place.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.ServerTestBase;
import app.controller.DialogController;
import app.controller.EditorController;
import app.controller.SessionErrors;
import app.dialog.client.DialogRedirection;
import app.dialog.client.EditorService;
import app.dialog.client.LoginResponse;
import app.dialog.client.Response;
import app.dialog.client.ServerRedirectResponse;
import app.dialog.client.SessionService;

import org.junit.Test;

/** Application2, as the Android side creates it, logging on to the stand-in and ending the session. */
public class Application2Test extends ServerTestBase {

	@Test
	public void resolvesTheTenantLogsOnAndOpensTheDefaultDialog() throws Exception {
		// The tenant is given as "DEMO" and comes back resolved as "demo".
		Application2 app = startApp("DEMO", "alice", "alice123");
		ServerRedirectResponse login = app.login("LIMITED_ACCESS");
		assertFalse(login.hasException());
		assertEquals("demo", app.getResolvedTenantId());
		assertEquals(server.url(), app.getServerUrl());
		LoginResponse session = app.openDefaultDialog();
		assertEquals(session.getSession(), app.getSessionContext());
		// The server's version lies at or above 1.3.280 but below 1.4.0.
		assertTrue(app.isVersionAtLeast(1, 3, 280));
		assertFalse(app.isVersionAtLeast(1, 4, 0));
		// the tenant's settings are read from the session, and the device's were sent to it
		assertEquals("$", app.getCurrencySymbol());
		assertEquals(server.url() + "/gml/", app.getGmlAssetsUrl());
		assertEquals(Integer.valueOf(60), app.getClientTimeoutMinutes());
		assertFalse(app.isJailbreakForbidden());
		// The device properties the app sent when it created the session include its platform.
		assertTrue(SessionService.getInstance().getSessionListProperty(app.getSessionContext(), "com.eldato.session.property.DeviceProperties")
				.getStringList().contains("Platform:android"));
	}

	@Test
	public void aWrongPasswordAnExpiredPasswordAndAChallengeEndAsMeant() throws Exception {
		// A blank password makes login throw, while the wrong one below comes back as the
		// response's exception and leaves the server URL unset.
		Application2 app = startApp("demo", "alice", " ");
		try {
			app.login("LIMITED_ACCESS");
			fail();
		} catch (ServerException e) {
			assertEquals("The Password may not be blank.", e.getMessage());
		}
		app.updateHostConfig("alice", "wrong");
		Response wrong = app.login("LIMITED_ACCESS");
		try {
			ServerException.throwFromResponse(wrong.getException());
			fail();
		} catch (ServerException e) {
			assertEquals("Invalid user ID or password.", e.getMessage());
		}
		assertNull(app.getServerUrl());

		// With an expired password no session is made until the password is changed.
		app = startApp("demo", "bob", "bob123");
		app.login("LIMITED_ACCESS");
		LoginResponse expired = app.openDefaultDialog();
		assertEquals("com.dgoi.core.security.PasswordExpiredException", expired.getException().getName());
		assertNull(app.getSessionContext());
		assertNotNull(app.changePasswordAndCreateSession("demo", "bob", "bob123", "bob456").getSession());
		assertNotNull(app.getSessionContext());

		// The challenge's question arrives as the exception message; a wrong answer yields no
		// session, and the right one yields a session with the tenant's settings.
		app = startApp("demo", "carol", "carol123");
		app.login("LIMITED_ACCESS");
		LoginResponse challenge = app.openDefaultDialog();
		assertEquals("com.dgoi.core.security.AuthenticationChallengeException", challenge.getException().getName());
		assertEquals("What is the name of your first pet?", challenge.getException().getMessage());
		assertNull(app.changeLimitedAccess("demo", "carol", "carol123", "tom").getSession());
		assertNotNull(app.changeLimitedAccess("demo", "carol", "carol123", "rex").getSession());
		assertEquals("$", app.getCurrencySymbol());
	}

	@Test
	public void aClosedDialogOrAnEndedSessionIsReportedAsSuch() throws Exception {
		// A dialog whose server side was closed answers model-not-found, and handleResponse throws
		// that as a DetailedServerException that still reports model-not-found.
		Application2 app = logon();
		DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		DialogController dialog = new EditorController(form);
		EditorService.getInstance().closeDialog(form.getDialogHandle());
		Response gone = EditorService.getInstance().read(form.getDialogHandle());
		assertTrue(SessionErrors.isModelNotFound(gone));
		try {
			dialog.handleResponse(gone);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof DetailedServerException);
			assertEquals("The server-side window handler has been unexpectedly closed.", e.getMessage());
			assertTrue(SessionErrors.isModelNotFound(e));
		}
		assertTrue(dialog.canClose()); // no second close on the server

		DialogRedirection other = launch(app.getSessionContext(), "WB_SALES", "A_INSPECTION");
		// Closing the session does not mark the app expired; only handling a response to the ended
		// session does.
		assertFalse(app.closeSession().hasException());
		assertFalse(app.isExpired());
		Response expired = EditorService.getInstance().read(other.getDialogHandle());
		try {
			new EditorController(other).handleResponse(expired);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof ServerException);
			assertEquals("The session has expired.", e.getMessage());
			assertTrue(SessionErrors.isSessionExpired(((ServerException) e).getResponse()));
		}
		assertTrue(app.isExpired());
	}

	@Test
	public void closingTheLastDialogEndsTheSession() throws Exception {
		final Application2 app = logon();
		final DialogRedirection form = launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS");
		// createDialog registers the controller under its title, so getDialog finds it there until
		// it closes.
		final DialogController dialog = offMain(() -> app.createDialog(form));
		assertEquals(dialog, app.getDialog(dialog.getTitle()));
		close(dialog);
		assertTrue(dialog.isClosed());
		assertNull(app.getDialog(dialog.getTitle()));
		// Closing also ends the dialog on the server, whose read now answers model-not-found,
		// while the session stays open.
		assertTrue(SessionErrors.isModelNotFound(EditorService.getInstance().read(form.getDialogHandle())));
		assertNotNull(app.getSessionContext());
		// no dialog is left open: closing this one ends the session and returns to logon
		close(new EditorController(launch(app.getSessionContext(), "WB_SALES", "A_INSPECTION")));
		assertNull(app.getSessionContext());
		assertNull(app.getSessionName());
	}

	/**
	 * Runs close off the main thread and waits for it to finish.
	 */
	private static void close(final DialogController dialog) throws Exception {
		offMain(() -> {
			dialog.close();
			return null;
		});
	}
}
