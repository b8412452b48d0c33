package com.eldato.android.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.LauncherTestBase;
import com.eldato.android.activity.TabbedFormActivity;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.HttpStreams;
import com.eldato.android.v2.activity.BarcodeScanPanelActivityV2;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.android.v2.activity.LogonActivityV2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Home, workbench and form jobs, run from the launcher as a user would. */
public class WorkbenchFlowTest extends LauncherTestBase {

	@Test
	public void homeShowsEachWorkbenchWithItsLaunchTiles() throws Exception {
		Activity home = home();
		assertEquals(HomeActivityV2.class, home.getClass());
		List<String> texts = texts(home.getWindow().getDecorView());
		for (String s : new String[] {"Sales", "Field Work", "Customers", "Inspection", "Check in (GPS)", "Mark place", "Scan code"}) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}
	}

	@Test
	public void launchTileOpensTabbedFormWithItsPanes() throws Exception {
		Activity form = customers();
		assertTrue(form instanceof TabbedFormActivity);
		TabLayout tabs = (TabLayout) form.findViewById(ResourceIds.cTabLayout);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
		assertEquals(6, titles.size());
		assertTrue(titles.toString(), titles.contains("Details") && titles.contains("All customers") && titles.contains("Sales"));
		// the details pane shows its record
		assertEquals("Acme Tools", firstDataView(form).getText().toString().trim());
	}

	@Test
	public void detailsEditIsSavedToTheServer() throws Exception {
		Activity form = customers();
		((EditText) firstDataView(form)).setText("Acme Tools Ltd");
		form.findViewById(ResourceIds.cSaveButton).performClick();
		settle();
		assertEquals(View.VISIBLE, form.findViewById(ResourceIds.cEditButton).getVisibility());
		form.onBackPressed();
		assertEquals(HomeActivityV2.class, settle().getClass());
		// opened again, the list pane reads the record back from the server
		Activity again = customers();
		assertTrue(texts(again.getWindow().getDecorView()).contains("Acme Tools Ltd"));
	}

	@Test
	public void listPaneShowsRowsAndTapOpensTheRowsForm() throws Exception {
		Activity form = customers();
		List<String> texts = texts(form.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Blue Harbor Foods") && texts.contains("Cedar Labs"));
		touch(find(form.getWindow().getDecorView(), "Blue Harbor Foods"));
		Activity row = settle();
		assertTrue(row != form && row instanceof TabbedFormActivity);
		assertEquals("Blue Harbor Foods", firstDataView(row).getText().toString().trim());
	}

	@Test
	public void listPagesToItsEndWithOneQueryAPageThenStops() throws Exception {
		int[] queries = countQueries();
		Activity form = open("Products");
		View row = find(form.getWindow().getDecorView(), "Product 02");
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		for (int i = 0; i < 3; i++) {
			list.setSelection(list.getCount() - 1);
			settle();
		}
		assertTrue(texts(list).toString(), texts(list).contains("Product 25"));
		assertEquals(2, queries[0]);
	}

	@Test
	public void emptyListShowsItsNoDataText() throws Exception {
		List<String> texts = texts(open("Returns").getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("(no records found)") && !texts.contains("Loading..."));
	}

	@Test
	public void formLayoutShowsDetailsAndListOnOnePage() throws Exception {
		Activity form = open("Products");
		assertEquals(View.GONE, form.findViewById(ResourceIds.cTabLayout).getVisibility());
		assertEquals("Product 01", firstDataView(form).getText().toString().trim());
		assertTrue(texts(form.getWindow().getDecorView()).contains("Product 02"));
	}

	@Test
	public void pickedCodeIsSavedAndShownInEditMode() throws Exception {
		Activity form = customers();
		pick(form, "Active", "Prospect");
		form.findViewById(ResourceIds.cSaveButton).performClick();
		settle();
		form.onBackPressed();
		settle();
		// opened again in edit mode, the details pane reads the saved code back
		List<String> texts = texts(customers().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Prospect") && !texts.contains("Active"));
		// the web site is text, not an image to fetch
		assertTrue(texts.contains("http://acme.example/"));
	}

	@Test
	public void statusChangeShowsTheServersSideEffect() throws Exception {
		Activity form = customers();
		pick(form, "Active", "Inactive");
		List<String> texts = texts(form.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("0") && !texts.contains("25000"));
	}

	@Test
	public void backFromFormReturnsHome() throws Exception {
		Activity form = customers();
		form.onBackPressed();
		Activity home = settle();
		assertEquals(HomeActivityV2.class, home.getClass());
		assertFalse(home.isFinishing());
	}

	@Test
	public void everyPaneOfTheTabbedFormLoadsWithoutError() throws Exception {
		Activity form = customers();
		TabLayout tabs = (TabLayout) form.findViewById(ResourceIds.cTabLayout);
		String year = null;
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tabs.getTabAt(i).select();
			settle();
			assertNull("error on pane " + tabs.getTabAt(i).getText() + ": " + (dialog() == null ? "" : text(dialog())), dialog());
			TextView yearLabel = (TextView) form.findViewById(ResourceIds.cYearLabel);
			if (year == null && yearLabel != null) year = yearLabel.getText().toString();
		}
		// the calendar pane shows the year its visits were read for
		assertEquals(String.valueOf(new java.util.GregorianCalendar().get(java.util.Calendar.YEAR)), year);
	}

	@Test
	public void inspectionTileOpensItsNativeForm() throws Exception {
		Activity home = home();
		View tile = find(home.getWindow().getDecorView(), "Inspection");
		while (!tile.performClick()) tile = (View) tile.getParent();
		Activity form = settle();
		assertTrue(form instanceof TabbedFormActivity);
		View cnf = form.findViewById(ResourceIds.cCNFView);
		assertNotNull(cnf);
		List<String> texts = texts(cnf);
		assertTrue(texts.toString(), texts.contains("Site inspection") && texts.contains("Blue Harbor Foods"));
	}

	@Test
	public void logOutFromHomeReturnsToLogon() throws Exception {
		Activity home = home();
		home.onBackPressed();
		assertEquals("Log out", shadowOf(dialog()).getTitle().toString());
		assertEquals(LogonActivityV2.class, tap(DialogInterface.BUTTON_POSITIVE).getClass());
	}

	@Test
	public void scanTileAsksTheScannerAndGoesHomeWithItsCode() throws Exception {
		// a device with a barcode scanner app
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		Activity home = home();
		View tile = find(home.getWindow().getDecorView(), "Scan code");
		while (!tile.performClick()) tile = (View) tile.getParent();
		Activity scan = settle();
		assertEquals(BarcodeScanPanelActivityV2.class, scan.getClass());
		ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
		shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC-123"));
		assertEquals(HomeActivityV2.class, settle().getClass());
		// the saving progress went with the scan screen
		assertNull(dialog());
	}

	@Test
	public void markPlaceSavesAndGoesHome() throws Exception {
		Activity home = home();
		View tile = find(home.getWindow().getDecorView(), "Mark place");
		while (!tile.performClick()) tile = (View) tile.getParent();
		assertEquals(HomeActivityV2.class, settle().getClass());
		assertNull(dialog());
	}

	private Activity home() throws Exception {
		return logon(launch("demo"), "alice", "alice123");
	}

	private Activity customers() throws Exception {
		return open("Customers");
	}

	/** Taps the tile on home and closes the list tip; returns the form. */
	private Activity open(String name) throws Exception {
		Activity home = top() instanceof HomeActivityV2 ? top() : home();
		View tile = find(home.getWindow().getDecorView(), name);
		while (!tile.performClick()) tile = (View) tile.getParent();
		Activity form = settle();
		Dialog tip = ShadowDialog.getLatestDialog();
		if (tip != null && tip.isShowing()) tip.dismiss();
		return form;
	}

	/** Taps the code field that shows current and the choice in its list. */
	private void pick(Activity form, String current, String choice) throws Exception {
		View v = find(form.getWindow().getDecorView(), current);
		while (!(v instanceof MultiSelectionSpinner)) v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView choices = dialog().getListView();
		for (int i = 0; i < choices.getCount(); i++) if (choice.equals(choices.getItemAtPosition(i))) choices.performItemClick(choices.getChildAt(i), i, i);
		settle();
	}

	/** Counts the app's list queries from here on. */
	private static int[] countQueries() throws Exception {
		int[] count = {0};
		Field client = HttpStreams.class.getDeclaredField("authClient");
		client.setAccessible(true);
		client.set(null, HttpStreams.getAuthClient().newBuilder().addInterceptor(chain -> {
			Buffer body = new Buffer();
			if (chain.request().body() != null) chain.request().body().writeTo(body);
			if (body.readUtf8().contains("\"method\":\"query\"")) count[0]++;
			return chain.proceed(chain.request());
		}).build());
		return count;
	}

	/** A finger's tap on a list row, at its middle. */
	private static void touch(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame first: a list drops taps until it has laid out its changed rows
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		View list = (View) v.getParent();
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static TextView firstDataView(Activity a) {
		TextView v = (TextView) a.findViewById(ResourceIds.cDataView);
		assertNotNull("no details field", v);
		return v;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
