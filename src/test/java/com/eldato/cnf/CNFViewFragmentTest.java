/*
 * Robolectric tests that drive the app as a user would. Each test first calls open, which can
 * rewrite the served data so the Inspection pane points at a given form spec. It then logs on,
 * taps the Inspection tile, waits for the CNF frame's controller to build its GUI form, and
 * indexes the rendered controls by spec id. Tests read layout params, texts, selection and focus
 * from those views, send synthetic taps to the frame, and check results through the controller's
 * data source or the text of shown alert dialogs. The server field and the launch, logon, click,
 * settle, top and texts helpers are inherited from LauncherTestBase.
 */
package com.eldato.cnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.LauncherTestBase;
import com.eldato.android.resources.ResourceIds;
import com.eldato.cnf.real.IRealField;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.BindingType;
import com.eldato.cnf.spec.DataSource;
import com.github.openjson.JSONObject;

import dialogserver.DialogServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "Inspection" form of the dialog-server stand-in (a details pane whose redirection carries a forms URL),
 * opened in the app after logon, shown by the app's CNFViewFragment through CNFController.
 */
public class CNFViewFragmentTest extends LauncherTestBase {
	/**
	 * Maps each spec component id to the Android view built for it. JUnit makes a new instance per
	 * test method, so each test fills its own map through open.
	 */
	private final Map<String, View> views = new HashMap<String, View>();
	/**
	 * The CNF view of the opened screen; taps go to it so its own touch handling decides which
	 * field receives them.
	 */
	private CNFFrameView frame;
	/**
	 * Gives the GUI form, for page metrics, and the data source, for bound values.
	 */
	private CNFController controller;

	@Test
	public void laysOutTheServedFormAsTheSpecSays() throws Exception {
		open(null);
		// pointsPerUOM converts spec units to pixels, and assertPlaced scales every spec
		// coordinate by it, so the numbers below are spec units.
		double p = controller.getGUIForm().pageMetrics().pointsPerUOM;
		assertTrue(p > 0);
		// Fourteen controls, the same ids the spec reader test lists for the served inspection
		// form.
		assertEquals(14, views.size());
		assertPlaced("title", 36, 36, 300, 20, p);
		// The expected x follows from the width: (612 - 306) / 2 = 153.
		assertPlaced("name", 153, 72, 306, 20, p); // centred, half of the 612 wide page
		assertPlaced("preferred", 36, 272, 20, 20, p);
		assertPlaced("since", 36, 304, 150, 20, p);
		assertPlaced("callTime", 200, 304, 100, 20, p);
		assertPlaced("status", 320, 304, 150, 20, p);
		assertPlaced("logo", 36, 336, 64, 64, p);
		assertPlaced("employees", 120, 336, 200, 40, p);
		assertPlaced("credit", 340, 336, 100, 100, p);
		assertPlaced("signature", 36, 460, 300, 100, p);
	}

	@Test
	public void showsTheRecordsValuesAndReportsAnEditBack() throws Exception {
		open(null);
		assertEquals("Site inspection", text("title"));
		assertEquals("Blue Harbor Foods", text("name"));
		assertEquals("Oct 15, 2024", text("since"));
		assertEquals("02:30 PM", text("callTime"));
		assertTrue(text("status"), text("status").contains("Prospect"));
		assertFalse(views.get("preferred").isSelected());
		((TextView) views.get("name")).setText("Blue Harbor Fish");
		assertEquals("Blue Harbor Fish", dataSource().value("name", binding("name")));
	}

	@Test
	public void readOnlyFieldsTakeNoInput() throws Exception {
		open(null);
		tap("website"); // not write-enabled on the server
		// A read-only field must not take focus while an editable one must, which also shows the
		// taps reach the fields at all.
		assertFalse(views.get("website").isFocused());
		tap("name");
		assertTrue(views.get("name").isFocused());
	}

	@Test
	public void checkingARadioBoxUnchecksTheOthersOfItsGroup() throws Exception {
		open(null);
		// boston and chicago are radio boxes of the "city" group, and the record's city starts as
		// Boston.
		assertTrue(views.get("boston").isSelected());
		tap("chicago");
		assertTrue(views.get("chicago").isSelected());
		assertFalse(views.get("boston").isSelected());
		// The group writes the chosen box's value to the shared city binding.
		assertEquals("Chicago", dataSource().value("city", binding("city")));
	}

	@Test
	public void bindingAndValueErrorsAreReportedInOneMessage() throws Exception {
		// The spec has two faults: a TextField bound to a path the record lacks, and a CheckBox
		// bound to city, whose value Boston it does not expect. Both must appear in the alert
		// text.
		open("<Form><Layout><Size><Width>612</Width><Height>792</Height></Size></Layout><Children>"
				+ "<TextField><Id>bad</Id><Binding>nosuch</Binding>" + layout(36, 36, 300, 20) + "</TextField>"
				+ "<CheckBox><Id>city</Id><Binding>city</Binding>" + layout(36, 72, 20, 20) + "</CheckBox></Children></Form>");
		// shownAlerts joins every alert shown so far, so one string is searched for both messages.
		String shown = shownAlerts();
		assertTrue(shown, shown.contains("Binding error: nosuch  control type: com.eldato.cnf.gui.GUITextField"));
		assertTrue(shown, shown.contains("Unexpected value: Boston  for binding: city"));
	}

	@Test
	public void aSpecWithoutAFormIsRefused() throws Exception {
		open(null);
		// Loading the new spec is asynchronous, so the error alert is polled for before its
		// message is checked.
		controller.updateFormURL(server.url() + "/forms/notAForm");
		waitFor(() -> shownAlerts().contains("Error Opening FORM"));
		assertTrue(shownAlerts(), shownAlerts().contains("Form not found in XMLSpecReader result"));
	}

	// ---- the app, driven as a user does: log on as alice, tap the Inspection action ----

	/** Starts the stand-in server (with inspectionSpec as the Inspection action's form when given) and opens that form in the app. */
	private void open(String inspectionSpec) throws Exception {
		// With null, the server the base class started is used unchanged.
		if (inspectionSpec != null) {
			// The server's data file is read, edited and written to a temp file, which the
			// restarted server is pointed at through the dialogserver.data property.
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/dialogserver/data.json")), StandardCharsets.UTF_8));
			// under its own URL: the app caches parsed forms by URL for the process
			data.getJSONObject("forms").getJSONObject("inspection").getJSONArray("panes").getJSONObject(0).put("formsURL", "{server}/forms/other");
			// The spec is stored under "other", the same name as the forms URL path set just
			// above.
			data.getJSONObject("cnfForms").put("other", inspectionSpec);
			Path file = Files.createTempFile("cnf-data", ".json");
			Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
			// The property only matters while the server starts, so it is cleared in finally and
			// later starts use the default data.
			System.setProperty("dialogserver.data", file.toString());
			server.stop();
			try {
				server = DialogServer.start(0);
			} finally {
				System.clearProperty("dialogserver.data");
			}
			// The restarted server's URL is written to hostPathPref with commit, which stores it
			// synchronously, before logon reads it.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("hostPathPref", server.url()).commit();
		}
		logon(launch("demo"), "alice", "alice123");
		waitFor(() -> byText(top().getWindow().getDecorView(), "Inspection") != null); // the Sales workbench's tiles
		click(byText(top().getWindow().getDecorView(), "Inspection")); // a tile's label sits in its clickable cell
		// Lets the opened screen finish starting before the CNF view is looked up.
		settle();
		frame = (CNFFrameView) top().findViewById(ResourceIds.cCNFView);
		// On failure the message lists the texts on the top screen, showing which screen opened
		// instead.
		assertNotNull("no CNF view in " + top() + ": " + texts(top().getWindow().getDecorView()), frame);
		// The controller and its GUI form appear only after the spec is fetched and parsed, so
		// both are polled for.
		waitFor(() -> frame.getController() != null && frame.getController().getGUIForm() != null);
		settle();
		controller = frame.getController();
		ViewGroup controls = (ViewGroup) top().findViewById(ResourceIds.cControls);
		// Every child of the controls group is an IRealField, and its GUI component's spec id keys
		// the views map.
		for (int i = 0; i < controls.getChildCount(); i++) {
			View v = controls.getChildAt(i);
			views.put(((IRealField) v).getGUIComponent().component.id, v);
		}
	}

	/**
	 * Expected values are spec units times p, truncated by the int cast; e.g. x 36 at p 2.0
	 * expects leftMargin 72.
	 */
	private void assertPlaced(String id, double x, double y, double w, double h, double p) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) views.get(id).getLayoutParams();
		assertEquals(id + " x", (int) (x * p), lp.leftMargin);
		assertEquals(id + " y", (int) (y * p), lp.topMargin);
		assertEquals(id + " width", (int) (w * p), lp.width);
		assertEquals(id + " height", (int) (h * p), lp.height);
	}

	/** Titles and messages of the alert dialogs shown so far. */
	private static String shownAlerts() {
		// Dialogs other than alerts are skipped, and an empty string means no alert has been
		// shown.
		String s = "";
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) s += shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage() + "\n";
		}
		return s;
	}

	private String text(String id) {
		return ((TextView) views.get(id)).getText().toString();
	}

	private DataSource dataSource() {
		return controller.getDataSource();
	}

	/**
	 * A Data binding on a path, used as the key when reading a value back from the data source.
	 */
	private static Binding binding(String path) {
		return new Binding(path, BindingType.Data);
	}

	/**
	 * Builds spec XML for one control's origin and size in spec units; layout(36, 36, 300, 20)
	 * gives origin 36,36 and size 300 by 20.
	 */
	private static String layout(int x, int y, int w, int h) {
		return "<Layout><Origin><X>" + x + "</X><Y>" + y + "</Y></Origin><Size><Width>" + w + "</Width><Height>" + h + "</Height></Size></Layout>";
	}

	/** A single tap on the form, in the middle of the field's place, as the CNF frame view receives it. */
	private void tap(String id) throws InterruptedException {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) views.get(id).getLayoutParams();
		// The point is computed from the layout margins, so it is in the frame's coordinates; a
		// field at leftMargin 100 and width 200 is tapped at x 200.
		float x = lp.leftMargin + lp.width / 2f, y = lp.topMargin + lp.height / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a single tap. Idling the main
		// looper for 500 ms then lets any delayed tap handling run.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 tries with a looper idle and a 50 ms sleep each, about ten seconds, before
		// failing with "timed out".
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static View byText(View v, String key) {
		// Depth-first search, in child order, for the first TextView whose text equals key
		// ignoring case; returns null if none matches.
		if (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), key);
				if (found != null) return found;
			}
		}
		return null;
	}
}
