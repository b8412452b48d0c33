/*
 * Parses GML strings as detail documents for the "small" size class, finalizes them in portrait
 * against four property names, and checks the result or the exception message. It covers strict
 * mode refusing bad attributes and unknown elements, which are otherwise dropped. It also covers
 * the layout rules checked while finalizing, the expansion of *all and *remaining, and constants
 * chosen by orientation qualifier. The orientation is a static setting on GMLProperty, so the test
 * that changes it restores portrait in finally.
 */
package com.eldato.gml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules GML documents are parsed and finalized by, as the detail and list panels call them. */
@RunWith(RobolectricTestRunner.class)
public class GmlMarkupTest {
	/**
	 * The properties the record is taken to have; *all and *remaining expand from this list.
	 */
	private static final ArrayList<String> NAMES = new ArrayList<String>(Arrays.asList("name", "status", "city", "notes"));

	@Test
	public void badMarkupIsRefusedInStrictModeAndPassedOverWithout() throws Exception {
		// %s becomes either a strictMode attribute or nothing, so one document is tried both ways.
		String badValue = "<gml%s><detail><plist textColor=\"#GGGGGG\">name</plist></detail></gml>";
		assertRefused(String.format(badValue, " strictMode=\"true\""), "Invalid color (textColor): #GGGGGG");
		// Without strict mode the invalid colour is dropped, leaving textColor null, while the
		// plist and its names are kept.
		PlistGML plist = (PlistGML) details(String.format(badValue, "")).getElements()[0].getElements()[0];
		assertNull(plist.textColor);
		assertArrayEquals(new String[] {"name"}, plist.propertyNames);

		String unknown = "<gml%s><detail><chart><plist>status</plist></chart><plist>name</plist></detail></gml>";
		// In strict mode the unknown chart element is refused with its class name in the message.
		assertRefused(String.format(unknown, " strictMode=\"true\""), "com.eldato.gml.ChartGML");
		// Without strict mode the chart and the plist inside it are dropped, leaving only the name
		// plist.
		CascadingGML[] kept = details(String.format(unknown, "")).getElements()[0].getElements();
		assertEquals(1, kept.length);
		assertArrayEquals(new String[] {"name"}, ((PlistGML) kept[0]).propertyNames);
	}

	@Test
	public void finalizingRefusesAStructureThatCannotBeLaidOut() throws Exception {
		// Each pair is a detail body and the exact message finalizing must throw; e.g. 30% plus
		// 60% is 90%, which breaks the total rule. Since assertEquals compares whole messages,
		// rewording any of them breaks this test.
		String[][] cases = {
				{"<div orientation=\"horizontal\" width=\"100%\"><plist width=\"30%\">name</plist><plist width=\"60%\">city</plist></div>",
						"If percent widths are used, horizontal elements must total to 100%."},
				{"<div orientation=\"horizontal\"><div><plist width=\"50%\">name</plist></div></div>",
						"If specifying width as percent, parent must have width specified."},
				{"<div orientation=\"horizontal\" width=\"100%\"><plist width=\"100%\">name</plist><plist>city</plist></div>",
						"If a div has a percent based width, all of it's siblings must as well."},
				{"<div><div qualifiers=\"header\"><plist>name</plist></div></div>",
						"The header/footer qualifiers are only valid on divs which are a direct child of a detail or list."},
				{"<conditional property=\"status\" operator=\"EQ\"><plist>name</plist></conditional>",
						"Conditional must contain a property, operator and (operandConstant or operandProperty)."},
				{"<plist>name,*filler</plist>", "*filler may not be used in a vertical orientation."},
				{"<plist width=\"@const/wide\">name</plist>", "Constant not found: @const/wide"}};
		// fail throws an AssertionError rather than a GMLException, so an accepted case escapes
		// the catch and fails the test.
		for (String[] c : cases) {
			try {
				details("<gml><detail>" + c[0] + "</detail></gml>");
				fail("accepted: " + c[0]);
			} catch (GMLException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}

	@Test
	public void allAndRemainingExpandOnlyOnTheElementForTheDevice() throws Exception {
		// The first detail carries the landscape qualifier, so in portrait only the second
		// detail's placeholders expand.
		TopGML gml = details("<gml><detail qualifiers=\"landscape\"><plist>*all</plist></detail><detail>"
				+ "<div qualifiers=\"header\"><plist>name</plist></div><plist>*remaining</plist><plist>notes,*all</plist></detail></gml>");
		// The unqualified detail's children are the header div, the *remaining plist and the notes
		// plist.
		CascadingGML[] portrait = gml.getElements()[1].getElements();
		assertArrayEquals(new String[] {"status", "city"}, ((PlistGML) portrait[1]).propertyNames); // not named elsewhere, header included
		assertArrayEquals(new String[] {"notes"}, ((PlistGML) portrait[2]).propertyNames); // only the first placeholder expands
		assertArrayEquals(new String[] {"*all"}, ((PlistGML) gml.getElements()[0].getElements()[0]).propertyNames);

		gml = details("<gml><detail><plist>name,*all</plist></detail></gml>");
		// *all adds every name, even one already listed in the same plist, so name appears twice.
		assertArrayEquals(new String[] {"name", "name", "status", "city", "notes"}, ((PlistGML) gml.getElements()[0].getElements()[0]).propertyNames);
	}

	@Test
	public void constantsAndWidthsFollowTheOrientation() throws Exception {
		// Parsed directly to set up constants: wide is 70% by default and 40 under landscape, and
		// colour has a single value.
		TopGML gml = GmlXmlHandler.parseGML("<gml><const wide=\"70%\" colour=\"#112233\"/><const qualifiers=\"landscape\" wide=\"40\"/><detail>"
				+ "<div orientation=\"horizontal\" width=\"100%\"><plist width=\"@const/wide\" textColor=\"@const/colour\">name</plist>"
				+ "<plist width=\"30%\">city</plist></div></detail></gml>", "small", GmlXmlHandler.ParseType.DETAILS);
		gml.finalizeGML(NAMES, "portrait", "small", false, 0);
		// The two const elements come first, so the detail is element 2; its div holds the plist
		// under test.
		CascadingGML plist = gml.getElements()[2].getElements()[0].getElements()[0];
		assertTrue(plist.width.isPercentDefinition());
		// A 70 percent width of 1000 pixels is 700.
		assertEquals(700, plist.width.asPixels(1000));
		assertEquals("#112233", plist.textColor.getValue());
		// Once the static orientation changes, the same width property resolves the landscape
		// constant, an absolute 40.
		GMLProperty.setOrientation("landscape");
		try {
			assertEquals("40", gml.getConstant("landscape", "@const/wide"));
			assertEquals(false, plist.width.isPercentDefinition());
			assertEquals(Integer.valueOf(40), plist.width.getRawSize());
		} finally {
			GMLProperty.setOrientation("portrait");
		}
	}

	/**
	 * Parses for small detail panels and finalizes in portrait against a copy of NAMES.
	 */
	private static TopGML details(String doc) throws Exception {
		TopGML gml = GmlXmlHandler.parseGML(doc, "small", GmlXmlHandler.ParseType.DETAILS);
		gml.finalizeGML(new ArrayList<String>(NAMES), "portrait", "small", false, 0);
		return gml;
	}

	/**
	 * Passes when parsing or finalizing throws any exception whose message contains the text;
	 * String.valueOf turns a null message into "null" instead of throwing.
	 */
	private static void assertRefused(String doc, String message) throws Exception {
		try {
			details(doc);
			fail("accepted: " + doc);
		} catch (Exception e) {
			assertTrue(e + "", String.valueOf(e.getMessage()).contains(message));
		}
	}
}
