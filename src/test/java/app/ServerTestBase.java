package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import app.core.Application2;
import app.core.HostConfig;
import app.dialog.client.AuthService;
import app.dialog.client.ContextualValue;
import app.dialog.client.DialogHandle;
import app.dialog.client.DialogRedirection;
import app.dialog.client.LoginResponse;
import app.dialog.client.ServerRedirectResponse;
import app.dialog.client.SessionService;
import app.dialog.client.WorkbenchService;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.ActivityController;
import com.eldato.android.activity.ActivityHost;

import dialogserver.DialogServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the dialog-server stand-in for each test; helpers reach it through the client's own classes or the app's Application2. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected DialogServer server;
	/** The activity the app reports to, once startApp has run. */
	protected Activity activity;

	@Before
	public void startServer() throws Exception {
		server = DialogServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
		Application2.reset();
	}

	/** A session as the app opens one: log in, then create the session from the profile token at the server path. */
	protected LoginResponse createSession(String user, String password) {
		ServerRedirectResponse login = AuthService.getInstance().login(server.url(), "LIMITED_ACCESS", "demo", user, password, "1");
		String path = login.getServerRedirection().getServerPath();
		return SessionService.getInstance().createSession(path.substring(0, path.indexOf("/html")), "LIMITED_ACCESS",
				login.getServerRedirection().getProfileToken(), null, "1");
	}

	protected ContextualValue session(String user, String password) {
		return createSession(user, password).getSession();
	}

	protected DialogRedirection launch(ContextualValue session, String workbenchId, String actionId) {
		return WorkbenchService.getInstance().launchAction(session, workbenchId, actionId).getRedirection();
	}

	/** The handle of pane i of the form a launch action opens. */
	protected static DialogHandle pane(DialogRedirection form, int i) {
		return form.getFormModel().getChildren().get(i).getRedirection().getDialogHandle();
	}

	/** The app as the Android side builds it (AndroidApplicationProvider with DialogErrorHandler), set to this server and user. */
	protected Application2 startApp(String tenantId, String user, String password) {
		Application2.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a device without managed restrictions answers an empty bundle (Robolectric answers null)
		shadowOf((RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
		AndroidApplicationProvider provider = new AndroidApplicationProvider(activity);
		Host host = new Host(activity);
		host.util = new ActivityController(host, null);
		Application2 app = provider.getSession();
		app.setHostConfig(new HostConfig(server.url(), tenantId, user, password, null));
		return app;
	}

	/** Logs alice on as LogonController does: login, then open the default dialog. */
	protected Application2 logon() throws Exception {
		Application2 app = startApp("demo", "alice", "alice123");
		app.login("LIMITED_ACCESS");
		app.openDefaultDialog();
		return app;
	}

	/** Runs off the main thread, where the app's progress helpers run an action in place, as they do behind the UI. */
	protected static <T> T offMain(Callable<T> call) throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		try {
			return worker.submit(call).get(30, TimeUnit.SECONDS);
		} finally {
			worker.shutdown();
		}
	}

	/** The activity side the app reports to; the Android UI itself is not under test here. */
	static class Host implements ActivityHost {
		final Activity activity;
		ActivityController util;

		Host(Activity activity) { this.activity = activity; }

		public Activity getActivity() { return activity; }

		public ActivityController getUtil() { return util; }

		public void initProgressBar() { }

		public void handleSessionNotFound() { }
	}
}
