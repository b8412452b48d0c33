package com.eldato.android.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import com.eldato.android.activity.TabbedFormActivity;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.LauncherTestBase;
import com.eldato.android.ZoomListAdapter;
import com.eldato.android.activity.ImageDocumentActivity;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.v2.activity.CaptureSignatureActivityV2;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.squareup.timessquare.CalendarPickerView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The panes' jobs (native form, calendar, image picker, map), run from the launcher with a finger as a user would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaneFlowTest extends LauncherTestBase {

	@Test
	public void nativeFormSavesChangedNotesAndCapturedSignature() throws Exception {
		Activity form = tile("Inspection");
		View cnf = form.findViewById(ResourceIds.cCNFView);
		// a spec with no BackgroundColor draws the form's canvas in the default colour
		assertEquals(0xFFF5F5F5, draw(cnf).getPixel(cnf.getWidth() - 2, cnf.getHeight() - 2));
		settle(); // the images load once drawn
		ViewGroup controls = (ViewGroup) form.findViewById(ResourceIds.cControls);
		View signature = controls.getChildAt(controls.getChildCount() - 1); // the form's last field
		assertEquals(0xFF0066CC, centre(signature)); // Blue Harbor Foods' logo, read from the server
		View notes = find(cnf, "Pending");
		touch(notes, notes.getWidth() / 2, notes.getHeight() / 2);
		((TextView) notes).setText("Dock 3 closed");
		// a tap beside the fields leaves the notes: the footer's Save shows again
		touch(cnf, cnf.getWidth() / 2, cnf.getHeight() - 2);
		touch(signature, signature.getWidth() / 2, signature.getHeight() / 2);
		Activity pad = settle();
		assertEquals(CaptureSignatureActivityV2.class, pad.getClass());
		click(find(pad.getWindow().getDecorView(), "Save"));
		assertEquals(form, settle());
		assertTrue("Save out of reach", form.findViewById(ResourceIds.cSaveButton).isShown());
		click(form.findViewById(ResourceIds.cSaveButton));
		settle();
		try (InputStream in = new URL(server.url() + "/images/customers-C2-logo").openStream()) {
			assertEquals(0xFF, in.read()); // the signature, a JPEG, saved with the record
		}
		form.onBackPressed();
		settle();
		cnf = tile("Inspection").findViewById(ResourceIds.cCNFView);
		assertNotNull(find(cnf, "Dock 3 closed"));
		draw(cnf);
		settle();
		controls = (ViewGroup) top().findViewById(ResourceIds.cControls);
		assertEquals(0xFFFFFFFF, centre(controls.getChildAt(controls.getChildCount() - 1))); // the blank signature, read back
	}

	@Test
	public void calendarEventOpensItsForm() throws Exception {
		Activity form = tab(2);
		assertEquals("Visits", ((TextView) find(form.findViewById(ResourceIds.cViewPager), "Visits")).getText());
		// another tab and back: the pane's view is made again and loads its year again
		for (int i : new int[] {5, 2}) ((TabLayout) form.findViewById(ResourceIds.cTabLayout)).getTabAt(i).select();
		settle();
		click(find(form.findViewById(ResourceIds.calendar_view), "21"));
		settle();
		TextView event = (TextView) find(form.getWindow().getDecorView(), "9:00 AM: Quarterly review");
		// the hours start at the left edge; the visit's block and its text show whole
		int[] at = new int[2];
		((View) event.getParent().getParent()).getLocationInWindow(at);
		assertEquals(0, at[0]);
		event.getLocationInWindow(at);
		assertTrue(at[0] + event.getWidth() <= form.getWindow().getDecorView().getWidth());
		assertTrue(event.getPaint().measureText(event.getText().toString()) <= event.getWidth() - event.getTotalPaddingLeft());
		click(event);
		Activity visit = settle();
		assertNotSame(form, visit);
		assertNotNull(find(visit.getWindow().getDecorView(), "Dec 21, 2026"));
		visit.onBackPressed();
		settle();
		form.onBackPressed(); // the day's list closed: the calendar, loaded again on resume
		settle();
		View day = find(form.findViewById(ResourceIds.calendar_view), "21");
		touch(day, day.getWidth() / 2, day.getHeight() / 2);
		settle();
		View decor = form.getWindow().getDecorView();
		assertEquals(1, Collections.frequency(texts(decor), "9:00 AM: Quarterly review"));
		// the day's list hides the calendar below it: the day's cell does not show through
		day.getLocationInWindow(at);
		assertEquals(0xFFFAFAFA, draw(decor).getPixel(at[0] + 3, at[1] + 3));
	}

	@Test
	public void calendarRunsToDec31AndNextYearMarksItsVisits() throws Exception {
		Activity form = tab(2);
		CalendarPickerView calendar = (CalendarPickerView) form.findViewById(ResourceIds.calendar_view);
		click(find(calendar, "31"));
		settle();
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 31).getTime(), calendar.getSelectedDate());
		form.onBackPressed();
		settle();
		click(form.findViewById(ResourceIds.cNextYear));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the year loads once the arrow is left alone
		settle();
		assertEquals("2027", ((TextView) form.findViewById(ResourceIds.cYearLabel)).getText().toString());
		calendar.setSelection(0); // scrolled up to January
		settle();
		assertNotNull(find(calendar, "January 2027"));
		View visit = (View) find(calendar, "8").getParent(); // Jan 8: Contract signing
		assertTrue(IntStream.of(visit.getDrawableState()).anyMatch(s -> s == com.squareup.timessquare.R.attr.tsquare_state_highlighted));
	}

	@Test
	public void listPaneRowTapOpensTheRowsForm() throws Exception {
		Activity form = tab(1);
		View row = find(form.getWindow().getDecorView(), "Blue Harbor Foods");
		while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		touch((View) row.getParent(), row.getLeft() + row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
		Activity opened = settle();
		assertTrue(opened != form && opened instanceof TabbedFormActivity);
		assertNotNull(find(opened.getWindow().getDecorView(), "Blue Harbor Foods"));
	}

	@Test
	public void listsFirstRowShowsWholeAndOpensOnATapBesideZoomButtonsThatZoom() throws Exception {
		for (String name : new String[] {"Products", "Notifications", "Returns"}) {
			Activity home = top() != null ? top() : logon(launch("demo"), "alice", "alice123");
			if (name.equals("Notifications")) ((HomeActivityV2) home).onMenuItemClick(shadowOf(home).getOptionsMenu().getItem(0));
			Activity form = name.equals("Notifications") ? settle() : tile(name);
			closeTip();
			ListView list = (ListView) form.findViewById(ResourceIds.list);
			View row = list.getChildAt(0), zoomIn = form.findViewById(ResourceIds.button_zoom_in);
			Rect shown = new Rect(), buttons = new Rect();
			assertTrue(name, zoomIn.isShown() && row.getGlobalVisibleRect(shown) && ((View) zoomIn.getParent()).getGlobalVisibleRect(buttons));
			assertFalse(name + " " + shown + " under " + buttons, Rect.intersects(shown, buttons));
			Thread.sleep(1500); // the app takes one action in 1.5 s of real time (UiUtil.isAllowed): the tap comes after the opening's
			touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
			Activity opened = settle();
			// Returns' one row tells of no records and opens nothing
			assertEquals(name, name.equals("Returns"), opened == form);
			opened.onBackPressed();
			if (opened != form) {
				settle();
				touch(zoomIn, zoomIn.getWidth() / 2f, zoomIn.getHeight() / 2f);
				assertFalse(name, ((ZoomListAdapter) list.getAdapter()).isMaxZoom());
				form.onBackPressed();
			}
			settle();
		}
	}

	@Test
	public void photosShowWholeAndOpenFullSizeBesideZoomButtonsThatZoom() throws Exception {
		Activity form = tab(5);
		View cell = (View) find(form.getWindow().getDecorView(), "Orange sample").getParent();
		GridView grid = (GridView) cell.getParent();
		assertEquals(3, grid.getNumColumns());
		View pane = (View) grid.getParent(), zoomIn = pane.findViewById(ResourceIds.button_zoom_in), zoom = (View) zoomIn.getParent();
		// the zoom buttons sit at the pane's bottom right, clear of the pictures
		assertTrue(zoom.isShown() && zoom.getRight() == pane.getWidth() && zoom.getBottom() == pane.getHeight());
		Rect buttons = new Rect(zoom.getLeft(), zoom.getTop(), zoom.getRight(), zoom.getBottom());
		Rect shown = new Rect();
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView thumb = (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
			assertTrue("thumbnail " + i, thumb.getDrawable() instanceof BitmapDrawable);
			grid.getChildAt(i).getHitRect(shown);
			shown.offset(grid.getLeft(), grid.getTop());
			assertFalse("thumbnail " + i, Rect.intersects(shown, buttons));
		}
		touch(grid, cell.getLeft() + cell.getWidth() / 2, cell.getTop() + 4); // the picture's upper edge
		Activity image = settle(); // the pane's default action, #openImage
		assertTrue(image instanceof ImageDocumentActivity);
		View picture = ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(16, ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap().getWidth());
		image.onBackPressed();
		settle();
		touch(zoomIn, zoomIn.getWidth() / 2f, zoomIn.getHeight() / 2f);
		assertEquals(4, grid.getNumColumns());
	}

	@Test
	public void mapMarkerShowsItsRowsWindowAndItsActions() throws Exception {
		Activity form = tab(4);
		// a finger on Cedar Labs' marker, where the map draws it
		View decor = form.getWindow().getDecorView();
		touch(decor, 136, 296);
		TextView window = (TextView) form.findViewById(ResourceIds.cTitle);
		assertEquals("Cedar Labs", window.getText().toString());
		click(window);
		settle();
		Dialog actions = ShadowDialog.getLatestDialog();
		List<String> text = texts(actions.getWindow().getDecorView());
		assertEquals(Arrays.asList("Cedar Labs", "Open", "Delete"), text.subList(0, 3));
	}

	@Test
	public void tabsShowTheirPagesAgainAfterThePagerDroppedThem() throws Exception {
		Activity form = tab(0);
		View tabs = form.findViewById(ResourceIds.cTabLayout), pager = form.findViewById(ResourceIds.cViewPager);
		// a tab further than the next one drops a page; back on it, its panes show their kept views again
		for (String name : new String[] {"Photos", "All customers", "Sales", "Details"}) {
			View tab = find(tabs, name);
			touch(tab, tab.getWidth() / 2, tab.getHeight() / 2);
			if (name.equals("All customers")) assertNotNull(find(pager, "Blue Harbor Foods"));
		}
		View name = ((View) find(pager, "Name").getParent()).findViewById(ResourceIds.cDataView);
		assertEquals("Acme Tools", ((TextView) name).getText().toString());
	}

	private Activity tile(String name) throws Exception {
		Activity home = top() != null ? top() : logon(launch("demo"), "alice", "alice123");
		click(find(home.getWindow().getDecorView(), name));
		return settle();
	}

	/** The Customers form, its list tip closed, at the tab given. */
	private Activity tab(int index) throws Exception {
		Activity form = tile("Customers");
		closeTip();
		((TabLayout) form.findViewById(ResourceIds.cTabLayout)).getTabAt(index).select();
		return settle();
	}
}
