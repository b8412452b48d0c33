/*
 * Robolectric flows over home, its launch tiles and the forms they open, run against the server.
 * The tests cover tiles and panes, edits and picked codes saved and read back, list paging and
 * search, logout, session expiry, a work delegate started by another app, image import, barcode
 * scan and GPS check-in. The helpers at the end reach screens as a user would. home logs on;
 * open(home, tile) taps a tile and returns what settle gives; customers and open(name) also close
 * the list tip. find, pick and views drive or walk the view tree. Results are checked on screen
 * and through server.record and server.binary.
 */
package com.eldato.android.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.client.CodeRef;

import com.eldato.android.LauncherTestBase;
import com.eldato.android.LocationFetcher;
import com.eldato.android.activity.FindPanelActivity;
import com.eldato.android.activity.TabbedFormActivity;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.HttpStreams;
import com.eldato.android.v2.activity.BarcodeScanPanelActivityV2;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.android.v2.activity.WorkDelegateActivityV2;
import com.github.openjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Home, workbench and form jobs, run from the launcher as a user would. */
public class WorkbenchFlowTest extends LauncherTestBase {

	@Test
	public void homeShowsEachWorkbenchWithItsLaunchTiles() throws Exception {
		Activity home = home();
		assertEquals(HomeActivityV2.class, home.getClass());
		List<String> texts = texts(home.getWindow().getDecorView());
		// Workbench names and tile labels must all appear among the visible texts on home.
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
		// String.valueOf turns a null tab title into "null" instead of throwing.
		for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
		// The Customers form has six panes; three are checked by title.
		assertEquals(6, titles.size());
		assertTrue(titles.toString(), titles.contains("Details") && titles.contains("All customers") && titles.contains("Sales"));
		// the details pane shows its record
		assertEquals("Acme Tools", firstDataView(form).getText().toString().trim());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void formTitleAndTabsReadOnTheirBar() throws Exception {
		Activity form = customers();
		// The window is drawn once, and each text's background is sampled from that bitmap at the
		// view's top-left corner.
		Bitmap screen = draw(form.getWindow().getDecorView());
		readable(screen, (TextView) find(form.getWindow().getDecorView(), "Customers"));
		readable(screen, (TextView) find(form.findViewById(ResourceIds.cTabLayout), "Details"));
	}

	/** The text's colour and the bar's behind it (at the view's corner, as drawn) lie far apart in lightness. */
	private static void readable(Bitmap screen, TextView text) {
		int[] at = new int[2];
		text.getLocationInWindow(at);
		int back = screen.getPixel(at[0], at[1]);
		// Color.luminance runs from 0 for black to 1 for white; a gap above 0.5 passes white on a
		// dark bar and fails grey on grey.
		assertTrue(text.getText() + " on " + Integer.toHexString(back), Math.abs(Color.luminance(text.getCurrentTextColor()) - Color.luminance(back)) > 0.5f);
	}

	@Test
	public void detailsEditIsSavedToTheServer() throws Exception {
		Activity form = customers();
		((EditText) firstDataView(form)).setText("Acme Tools Ltd");
		Editable credit = ((EditText) find(form.getWindow().getDecorView(), "25000")).getText();
		// Inserting a point after the first digit would give 2.5000, with four decimals; the field
		// refuses it and keeps 25000.
		credit.insert(1, ".");
		assertEquals("a point that leaves more decimals than the field's two is refused", "25000", credit.toString());
		form.findViewById(ResourceIds.cSaveButton).performClick();
		settle();
		// After a save the form shows its Edit button again.
		assertEquals(View.VISIBLE, form.findViewById(ResourceIds.cEditButton).getVisibility());
		form.onBackPressed();
		assertEquals(HomeActivityV2.class, settle().getClass());
		// opened again, the list pane reads the record back from the server
		Activity again = customers();
		assertTrue(texts(again.getWindow().getDecorView()).contains("Acme Tools Ltd"));
	}

	@Test
	public void listPagesToItsEndWithOneQueryAPageThenStops() throws Exception {
		// The app's HTTP client sits in a private static field of HttpStreams; it is read
		// reflectively so it can be swapped for a counting one and restored.
		Field client = HttpStreams.class.getDeclaredField("authClient");
		client.setAccessible(true);
		Object original = client.get(null);
		try {
			int[] queries = countQueries(client);
			Activity form = open("Products");
			View row = find(form.getWindow().getDecorView(), "Product 02");
			while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
			ListView list = (ListView) row.getParent();
			// Selecting the last row three times asks for more; two queries in all show that
			// paging stopped once the end was reached.
			for (int i = 0; i < 3; i++) {
				list.setSelection(list.getCount() - 1);
				settle();
			}
			assertTrue(texts(list).toString(), texts(list).contains("Product 25"));
			assertEquals(2, queries[0]);
		} finally {
			client.set(null, original); // the next test's app starts with its own client
		}
	}

	@Test
	public void emptyListShowsItsNoDataText() throws Exception {
		List<String> texts = texts(open("Returns").getWindow().getDecorView());
		// Both texts are checked, so a list still loading does not pass as empty.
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
		// Switches the status code from Active to Prospect through its multi-selection spinner.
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
		// The server answers the status change by setting the field that showed 25000 to 0, and
		// the new value shows without a save.
		assertTrue(texts.toString(), texts.contains("0") && !texts.contains("25000"));
	}

	@Test
	public void backFromFormReturnsHome() throws Exception {
		Activity form = customers();
		form.onBackPressed();
		Activity home = settle();
		assertEquals(HomeActivityV2.class, home.getClass());
		// Home comes back in front and is not being finished.
		assertFalse(home.isFinishing());
	}

	@Test
	public void everyPaneOfTheTabbedFormLoadsWithoutError() throws Exception {
		Activity form = customers();
		TabLayout tabs = (TabLayout) form.findViewById(ResourceIds.cTabLayout);
		// Only the first year label found is kept; panes without a calendar have none, so
		// findViewById gives null there.
		String year = null;
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tabs.getTabAt(i).select();
			settle();
			// A pane error shows as a dialog, and its text goes into the message so the failure
			// names the cause.
			assertNull("error on pane " + tabs.getTabAt(i).getText() + ": " + (dialog() == null ? "" : text(dialog())), dialog());
			TextView yearLabel = (TextView) form.findViewById(ResourceIds.cYearLabel);
			if (year == null && yearLabel != null) year = yearLabel.getText().toString();
		}
		// the calendar pane shows the year its visits were read for
		assertEquals(String.valueOf(new java.util.GregorianCalendar().get(java.util.Calendar.YEAR)), year);
	}

	@Test
	public void inspectionTileOpensItsNativeForm() throws Exception {
		Activity form = open(home(), "Inspection");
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
		// Back on home asks for confirmation in a Log out dialog, and its positive button leads to
		// logon.
		assertEquals("Log out", shadowOf(dialog()).getTitle().toString());
		assertEquals(LogonActivityV2.class, tap(DialogInterface.BUTTON_POSITIVE).getClass());
	}

	@Test
	public void expiredSessionBringsBackLogonWhereLogonReachesHome() throws Exception {
		Activity home = home();
		System.setProperty("dialogserver.sessionIdleSeconds", "0"); // the server ends sessions idle for more than that
		try {
			// The 10 ms wait puts the session past the zero idle seconds before the tile is
			// tapped; finally clears the property even if the open throws.
			Thread.sleep(10);
			open(home, "Inspection");
		} finally {
			System.clearProperty("dialogserver.sessionIdleSeconds");
		}
		// The expiry shows as a dialog message, and its positive button leads back to logon.
		assertEquals("The server-side session handler has expired.  Please log on again.", shadowOf(dialog()).getMessage().toString());
		Activity logonScreen = tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LogonActivityV2.class, logonScreen.getClass());
		assertEquals(HomeActivityV2.class, logon(logonScreen, "alice", "alice123").getClass());
	}

	@Test
	public void workDelegateStartedByAnotherAppLogsOnThenOpensItsAction() throws Exception {
		Activity logonScreen = delegate(1);
		assertEquals(LogonActivityV2.class, logonScreen.getClass());
		assertInspection(logon(logonScreen, "alice", "alice123"));
	}

	@Test
	public void workDelegateStartedByAnotherAppWithASessionOpensItsActionAtOnce() throws Exception {
		// home() leaves a logged-on session, so the delegate opens its action without asking for
		// logon.
		home();
		assertInspection(delegate(1));
	}

	/** Starts the work delegate as another app does: by its intent, with no controller context. */
	private Activity delegate(int launcherIndex) throws Exception {
		// launcherIndex chooses the action the delegate opens; index 1 is expected to open the
		// Inspection form, as assertInspection checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkDelegateActivityV2.class).putExtra("launcherIndex", launcherIndex);
		// The delegate activity is started directly with this intent instead of through the
		// launcher.
		return launch("demo", WorkDelegateActivityV2.class, intent);
	}

	private static void assertInspection(Activity form) {
		assertEquals("Inspection", form.getTitle().toString());
		assertTrue(texts(form.findViewById(ResourceIds.cCNFView)).contains("Site inspection"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void importedImageIsStoredTurnedAsItsExifSaysWithItsOwnType() throws Exception {
		// a 40x20 picture whose EXIF says it is turned a quarter
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A new ARGB_8888 bitmap is all zero, transparent black, and JPEG keeps no alpha, so
			// the picture is black.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(picture.getPath());
		// Only the EXIF tag says the picture is turned; the pixels stay 40 wide and 20 high.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Activity form = customers();
		// The logo field is the first touchable view in the row whose label reads Logo.
		View field = ((View) find(form.getWindow().getDecorView(), "Logo").getParent()).getTouchables().get(0);
		assertEquals(0xFFFF8800, centre(field)); // Acme Tools' logo, read from the server
		field.performClick();
		shadowOf(dialog()).clickOnItem(1); // Import Image
		Activity picker = settle();
		// The picker's pending request is answered with the file's URI, as a gallery would return
		// it.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(form, tap(DialogInterface.BUTTON_POSITIVE)); // the image quality
		form.findViewById(ResourceIds.cSaveButton).performClick();
		settle();
		JSONObject logo = server.record("customers", "C1").getJSONObject("logo");
		// The stored type comes from the imported file, JPEG here.
		assertEquals("image/jpeg", logo.getJSONObject("properties").getString("mimeType"));
		byte[] stored = server.binary(logo.getString("value"));
		Bitmap image = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// Turned a quarter as the EXIF says, the 40x20 picture is stored 20 wide and 40 high.
		assertEquals(20, image.getWidth());
		assertEquals(40, image.getHeight());
		assertEquals(0xFF000000, centre(field)); // the picture, black
		form.onBackPressed();
		settle();
		field = ((View) find(customers().getWindow().getDecorView(), "Logo").getParent()).getTouchables().get(0);
		assertEquals(0xFF000000, centre(field)); // read back from the server
	}

	@Test
	public void scanTileAsksTheScannerAndGoesHomeWithItsCode() throws Exception {
		Activity scan = scan();
		assertEquals(BarcodeScanPanelActivityV2.class, scan.getClass());
		ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
		// addScanner makes an app for the scanner intent action present, so the scan screen asks
		// for it.
		assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
		// The scanned text comes back in the SCAN_RESULT extra.
		shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC-123"));
		assertEquals(HomeActivityV2.class, settle().getClass());
		// the saving progress went with the scan screen
		assertNull(dialog());
		assertEquals("ABC-123", server.record("checkins", "K1").getString("code"));
	}

	@Test
	public void cancelledScanLeavesTheRecord() throws Exception {
		Activity scan = scan();
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals(HomeActivityV2.class, settle().getClass());
		// A cancelled scan writes nothing, so the record's code stays null.
		assertTrue(server.record("checkins", "K1").isNull("code"));
	}

	@Test
	public void twoCheckInsInARowBothStoreAFixAndLeaveNoDialog() throws Exception {
		Activity gps = open(home(), "Check in (GPS)");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// a fetch that timed out just before leaves no fix to be reused
		new LocationFetcher(gps, none -> { }, 0);
		Thread.sleep(1500);
		ShadowActivity.PermissionsRequest asked = shadowOf(gps).getLastRequestedPermission();
		// new int[1] holds a single zero, PERMISSION_GRANTED, so the request is answered as
		// granted.
		gps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.5);
		fix.setLongitude(-87.25);
		fix.setAccuracy(5);
		// A GPS fix at 41.5, -87.25 with 5 m accuracy is stored as "41.5:-87.25:5:gps", its parts
		// joined by colons.
		shadowOf((LocationManager) gps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertEquals(HomeActivityV2.class, settle().getClass());
		JSONObject record = server.record("checkins", "K1");
		assertEquals("41.5:-87.25:5:gps", record.getJSONObject("fix").getString("value"));
		// the second, within two minutes, saves the cached fix at once
		record.put("fix", JSONObject.NULL);
		assertEquals(HomeActivityV2.class, open(top(), "Check in (GPS)").getClass());
		assertEquals("41.5:-87.25:5:gps", record.getJSONObject("fix").getString("value"));
		assertNull(dialog());
	}

	@Test
	public void markPlaceSavesAndGoesHome() throws Exception {
		assertEquals(HomeActivityV2.class, open(home(), "Mark place").getClass());
		assertNull(dialog());
	}

	@Test
	public void homeTilesShowTheirIconsAndTheBellOpensNotifications() throws Exception {
		Activity home = home();
		// each tile's icon, loaded from its URL through the tenant's image service, shows its colour
		int[] colours = {0xff3366cc, 0xff2e9e44, 0xffd32f2f, 0xff8e44ad, 0xfff57c00};
		List<Integer> shown = new ArrayList<>();
		for (ImageView icon : views(home.getWindow().getDecorView(), ImageView.class)) {
			if (!(icon.getDrawable() instanceof BitmapDrawable)) continue;
			Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
			shown.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		}
		for (int colour : colours) assertTrue(Integer.toHexString(colour) + " in " + shown, shown.contains(colour));
		// The bell is the first item of home's options menu.
		MenuItem bell = shadowOf(home).getOptionsMenu().getItem(0);
		assertEquals("Notifications", String.valueOf(bell.getTitle()));
		((HomeActivityV2) home).onMenuItemClick(bell);
		Activity notifications = settle();
		assertTrue(notifications instanceof TabbedFormActivity);
		assertTrue(texts(notifications.getWindow().getDecorView()).contains("New prospect: Blue Harbor Foods"));
	}

	@Test
	public void searchFromARowsLongPressFindsAndSorts() throws Exception {
		Activity form = customers();
		// Searching for Chicago without a sort order leaves one row.
		assertEquals(Arrays.asList("Acme Tools"), find(form, "Chicago", null));
		// the rows the screen shows, by City: Seattle, Houston, Denver (Boston, Chicago, Denver ascending)
		assertEquals(Arrays.asList("Evergreen Books", "Delta Logistics", "Cedar Labs"), find(form, "", "Descending").subList(0, 3));
		// A search matching nothing leaves a single row holding the no-data text.
		assertEquals(Arrays.asList("(no records found)"), find(form, "Zzz", null));
	}

	/** Long-presses the list's first row, picks Search and finds the text, sorted on City in the order given; returns the list's rows. */
	private List<String> find(Activity form, String text, String cityOrder) throws Exception {
		ListView list = (ListView) form.findViewById(ResourceIds.list);
		// The long press is delivered by calling the list's listener directly with the first row
		// at position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ListView options = dialog().getListView();
		for (int i = 0; i < options.getCount(); i++) if ("Search".equals(options.getItemAtPosition(i))) options.performItemClick(null, i, i);
		assertTrue(settle() instanceof FindPanelActivity);
		// The first text field of the find panel's dialog takes the search text.
		fields(dialog()).get(0).setText(text);
		if (cityOrder != null) {
			View panel = dialog().getWindow().getDecorView();
			Spinner sort = views(panel, Spinner.class).get(0);
			// The sort spinner's items are CodeRef values; the one whose value is City is
			// selected.
			for (int i = 0; i < sort.getCount(); i++) if ("City".equals(((CodeRef) sort.getItemAtPosition(i)).getValue())) sort.setSelection(i);
			((RadioButton) find(panel, cityOrder)).setChecked(true);
		}
		assertEquals(form, tap(DialogInterface.BUTTON_POSITIVE));
		List<String> rows = new ArrayList<>();
		// Only the rows' first-line texts are collected, trimmed, in view order.
		for (TextView row : views(list, TextView.class)) if (row.getId() == ResourceIds.cListItemL1) rows.add(row.getText().toString().trim());
		return rows;
	}

	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		// Only visible views are collected, depth first, with a parent before its children; a
		// hidden parent is left out but its children are still walked.
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) out.add(type.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	private Activity home() throws Exception {
		return logon(launch("demo"), "alice", "alice123");
	}

	/** Taps a launch tile on home; returns the screen that follows. */
	private Activity open(Activity home, String tile) throws Exception {
		click(find(home.getWindow().getDecorView(), tile));
		return settle();
	}

	/** Taps Scan code on a device with a barcode scanner app; returns the scan screen. */
	private Activity scan() throws Exception {
		addScanner();
		return open(home(), "Scan code");
	}

	/** Taps the Customers tile on home and closes the list tip; returns the form. */
	private Activity customers() throws Exception {
		return open("Customers");
	}

	/** Taps the tile on home and closes the list tip; returns the form. */
	private Activity open(String name) throws Exception {
		// Reuses home if it is already in front; otherwise logs on again.
		Activity form = open(top() instanceof HomeActivityV2 ? top() : home(), name);
		closeTip();
		return form;
	}

	/** Taps the code field that shows current and the choice in its list. */
	private void pick(Activity form, String current, String choice) throws Exception {
		View v = find(form.getWindow().getDecorView(), current);
		while (!(v instanceof MultiSelectionSpinner)) v = (View) v.getParent();
		v.performClick();
		// Idling the main looper lets the choice dialog appear before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView choices = dialog().getListView();
		// Each matching item is clicked along with its row view, if that row is laid out.
		for (int i = 0; i < choices.getCount(); i++) if (choice.equals(choices.getItemAtPosition(i))) choices.performItemClick(choices.getChildAt(i), i, i);
		settle();
	}

	/** Counts the app's list queries from here on. */
	private static int[] countQueries(Field client) throws Exception {
		int[] count = {0};
		// A copy of the app's client gets an extra interceptor; the counter is a one-element array
		// so the lambda can change it.
		client.set(null, HttpStreams.getAuthClient().newBuilder().addInterceptor(chain -> {
			Buffer body = new Buffer();
			if (chain.request().body() != null) chain.request().body().writeTo(body);
			// The body is copied into a buffer to read it, and the request then proceeds
			// unchanged; only bodies naming the query method are counted.
			if (body.readUtf8().contains("\"method\":\"query\"")) count[0]++;
			return chain.proceed(chain.request());
		}).build());
		return count;
	}

	private static TextView firstDataView(Activity a) {
		TextView v = (TextView) a.findViewById(ResourceIds.cDataView);
		// Fails with a clear message when the form has no details field.
		assertNotNull("no details field", v);
		return v;
	}

}
