/*
 * Starts the dialog server and reads its inspection form spec with CvXMLSpecReader. The test then
 * checks the Form stored under Globals.FORM in the returned association list. It checks the page
 * size, the children in document order with their parent link, and per-child values such as label
 * text, bindings, centring, percent width and radio group. The server is stopped in finally, even
 * when an assertion fails.
 */
package com.eldato.cnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.Globals;
import com.eldato.cnf.spec.Label;
import com.eldato.cnf.spec.LineColor;
import com.eldato.cnf.spec.TextField;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

import dialogserver.DialogServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A CNF form spec read from the dialog-server stand-in becomes its Form with its children. */
@RunWith(RobolectricTestRunner.class)
public class CvXMLSpecReaderTest {

	@Test
	public void readsTheServedSpecIntoItsFormWithItsChildren() throws Exception {
		DialogServer server = DialogServer.start(0);
		try {
			Vector<Assoc<String, Object>> top = new CvXMLSpecReader().read(server.url() + "/forms/inspection", null);
			Form form = (Form) AssocList.get(Globals.FORM, top).value();
			// The first entry of each layout size list holds the page size in spec units, and
			// delta 0 demands exact values.
			assertEquals(612, form.layout.widths.get(0).value, 0);
			assertEquals(792, form.layout.heights.get(0).value, 0);
			// every child in document order, repeated element names (three TextFields, three CheckBoxes) included
			List<String> ids = new ArrayList<String>();
			for (Component c : form.children) {
				ids.add(c.getClass().getSimpleName() + ":" + c.id);
				// Each child must link back to this very Form object, not an equal copy.
				assertSame(form, c.parent());
			}
			assertEquals(Arrays.asList("Label:title", "TextField:name", "TextField:notes", "TextField:website",
					"CheckBox:preferred", "CheckBox:boston", "CheckBox:chicago", "DatePicker:since", "TimePicker:callTime",
					"ValuePicker:status", "Image:logo", "BarChart:employees", "GaugeChart:credit", "SignatureCapture:signature"), ids);
			assertEquals("Site inspection", ((Label) form.children.get(0)).text);
			TextField name = (TextField) form.children.get(1);
			assertEquals("name", name.binding.path);
			assertTrue(name.layout.x.isHorizontalCenter());
			// A width of 50 percent of the parent, which the view test turns into 306 on the 612
			// wide page.
			assertTrue(name.layout.widths.get(0).isPercentOfParent());
			assertEquals(50, name.layout.widths.get(0).value, 0);
			CheckBox boston = (CheckBox) form.children.get(5);
			// A radio box binds a bracketed path naming its value, and names its group separately.
			assertEquals("city[Boston]", boston.binding.path);
			assertEquals("city", boston.radioGroup);
			// a line colour given without its channels draws in the border colour, not the background's
			assertSame(Globals.defaultBorderColor, LineColor.make(Vector.<Assoc<String, Object>>empty()));
		} finally {
			server.stop();
		}
	}
}
