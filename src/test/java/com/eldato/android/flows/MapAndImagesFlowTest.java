/*
 * Robolectric flows over the Customers form's map pane and the Inspection form's image field, run
 * from the launcher. A long press on the map drops a pin, which can be saved as the place or used
 * to list distances and routes. An image annotated in the annotater activity is saved with the
 * record and read back. Each test reaches its pane through pane and chooses dialog items through
 * pick. Results are checked against the server's records and its image store.
 */
package com.eldato.android.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.LauncherTestBase;
import com.eldato.android.fragment.MapFragment;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.v2.activity.DistanceLogAllActivityV2;
import com.eldato.android.v2.activity.ImageAnnotaterActivityV2;
import com.eldato.cnf.real.RealImage;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Map pane and annotation jobs, run from the launcher as a user would. */
public class MapAndImagesFlowTest extends LauncherTestBase {

	@Test
	public void pinDroppedOnTheMapIsStoredAsThePlace() throws Exception {
		Activity form = pane("Customers", "Map");
		// A press held 100 ms past the long-press timeout at the map's centre drops a pin; a
		// shorter hold would read as a tap.
		finger(form.findViewById(ResourceIds.map), 0.5f, 0.5f, ViewConfiguration.getLongPressTimeout() + 100);
		tapText(form, "Dropped pin");
		// The shared location may still be null before the pick, so the pin is compared only when
		// it exists.
		LatLng pin = MapFragment.getSharedLocation() == null ? null : MapFragment.getSharedLocation().getLocation();
		assertEquals(form, pick("Mark place"));
		LatLng saved = MapFragment.getSharedLocation().getLocation();
		assertTrue(pin == null || pin.equals(saved));
		// The place is stored as latitude and longitude joined by a colon; a pin at 41.5, -87.25
		// would be saved as "41.5:-87.25".
		assertEquals(saved.latitude + ":" + saved.longitude, server.record("checkins", "K1").getJSONObject("place").getString("value"));
	}

	@Test
	public void distancesFromThePinAndRoutesBetweenStopsAreListed() throws Exception {
		Activity form = pane("Customers", "Map");
		View map = form.findViewById(ResourceIds.map);
		finger(map, 0.5f, 0.5f, ViewConfiguration.getLongPressTimeout() + 100);
		tapText(form, "Dropped pin");
		Activity all = pick("Distances-to all others");
		assertEquals(DistanceLogAllActivityV2.class, all.getClass());
		// The distances list holds five rows for the demo data.
		assertEquals(5, ((ListView) all.findViewById(android.R.id.list)).getCount());
		String first = ((TextView) all.findViewById(ResourceIds.cDistance)).getText().toString();
		// Each row reads like "1,234.5 km  Drive time: …", with two spaces before Drive time;
		// commas and points allow separators and decimals.
		assertTrue(first, first.matches("[0-9,.]+ km  Drive time: .*"));
		all.onBackPressed();
		settle();
		// a marker tapped, then a pin dropped elsewhere: the route between them shows its distance
		finger(map, 0.5f, 0.5f, 50);
		finger(map, 0.3f, 0.7f, ViewConfiguration.getLongPressTimeout() + 100);
		settle();
		assertTrue(text(form.findViewById(ResourceIds.cSnippet)).contains("Distance: "));
	}

	/**
	 * Native graphics let the image be decoded and drawn, so pixel colours can be read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void annotatedImageIsWrittenBackToTheRecord() throws Exception {
		Activity form = pane("Inspection", null);
		draw(form.findViewById(ResourceIds.cCNFView)); // on screen, the image field loads its picture
		settle();
		// A short tap at 11% of the width and half the height lands on the image field and brings
		// up its action list.
		finger(form.findViewById(ResourceIds.cCNFView), 0.11f, 0.5f, 50);
		Activity annotater = pick("Annotate Image");
		assertEquals(ImageAnnotaterActivityV2.class, annotater.getClass());
		finger(annotater.findViewById(ResourceIds.imageView), 0.5f, 0.5f, 50);
		annotater.findViewById(ResourceIds.saveButton).performClick();
		settle();
		form.findViewById(ResourceIds.cSaveButton).performClick();
		settle();
		// The record's logo value is the key under which the server keeps the image bytes.
		String key = server.record("customers", "C2").getJSONObject("logo").getString("value");
		try (InputStream in = new URL(server.url() + "/images/" + key).openStream()) {
			byte[] bytes = in.readAllBytes();
			// JPEG data begins with bytes FF D8; masking with 0xff turns Java's signed bytes into
			// 0 to 255 before comparing.
			assertTrue("a JPEG", (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
		}
		form.onBackPressed();
		// Back on home, the Inspection tile opens the form again, and it reads the record from the
		// server afresh.
		click(find(settle().getWindow().getDecorView(), "Inspection"));
		View cnf = settle().findViewById(ResourceIds.cCNFView);
		draw(cnf);
		settle();
		ViewGroup controls = (ViewGroup) top().findViewById(ResourceIds.cControls);
		int shown = 0; // the image field, read back from the server: the mark, red, in its middle
		// If several RealImage children exist, the last one's centre pixel is the one kept.
		for (int i = 0; i < controls.getChildCount(); i++) if (controls.getChildAt(i) instanceof RealImage) shown = centre(controls.getChildAt(i));
		// Red above 0xc0 and blue below 0x40 allow for JPEG loss; for example, 0xffd8201a passes
		// with red 216 and blue 26.
		assertTrue(Integer.toHexString(shown), Color.red(shown) > 0xc0 && Color.blue(shown) < 0x40);
	}

	/** Logs on, taps the home tile, closes the tip and selects the tab (null: none). */
	private Activity pane(String tile, String tab) throws Exception {
		Activity home = logon(launch("demo"), "alice", "alice123");
		click(find(home.getWindow().getDecorView(), tile));
		Activity form = settle();
		closeTip();
		TabLayout tabs = (TabLayout) form.findViewById(ResourceIds.cTabLayout);
		// The null check in the loop condition ends the loop at once when no tab is wanted; every
		// tab whose text equals the name is selected.
		for (int i = 0; tab != null && i < tabs.getTabCount(); i++) if (tab.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
		settle();
		return form;
	}

	/** Picks an item of the showing dialog's list; returns the screen that follows. */
	private Activity pick(String item) throws Exception {
		// dialog() can return null, so this needs a list dialog to be showing already.
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Every item whose text equals the label is clicked, not only the first, with no view
			// and the position as its id.
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
		}
		return settle();
	}

	private void tapText(Activity a, String text) throws Exception {
		click(find(a.getWindow().getDecorView(), text));
		settle();
	}

	private static String text(View v) {
		// A view that is not a TextView reads as empty, so a contains check on it fails instead of
		// throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}
}
