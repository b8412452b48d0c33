/*
 * Checks ObjectComparator's equality and ordering across number types, line endings, codes against
 * text, and null or unrelated values.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dialog.client.CodeRef;

import java.math.BigDecimal;
import org.junit.Test;

/** The value comparisons edits and GML conditions rest on. */
public class ObjectComparatorTest {

	@Test
	public void comparesValuesAcrossTheirWireTypes() {
		// Scale is ignored, so 1.0 equals 1.00.
		assertTrue(ObjectComparator.areEqual(new BigDecimal("1.0"), new BigDecimal("1.00")));
		// A Long and an Integer compare by value in either order.
		assertTrue(ObjectComparator.areEqual(5L, 5));
		assertTrue(ObjectComparator.areEqual(5, 5L));
		assertTrue(ObjectComparator.isGreater(6L, 5));
		assertTrue(ObjectComparator.isGreater(6, 5L));
		// CRLF and LF line endings count as equal.
		assertTrue(ObjectComparator.areEqual("a\r\nb", "a\nb"));
		assertTrue(ObjectComparator.areEqual(new CodeRef("A", "Active"), "Active")); // a code compares by its description
		assertTrue(ObjectComparator.areEqual("Active", new CodeRef("A", "Active")));
		assertTrue(ObjectComparator.isGreater(new CodeRef("A", "Beta"), "Alpha"));
		assertTrue(ObjectComparator.isLess(new BigDecimal("9.5"), new BigDecimal("10")));
	}

	@Test
	public void ordersNullsAndMismatchedTypesAsLess() {
		assertTrue(ObjectComparator.areEqual(null, null));
		assertFalse(ObjectComparator.areEqual(null, "x"));
		assertFalse(ObjectComparator.areEqual("x", null));
		// Against null neither side is greater, yet each side is less; two nulls are equal and not
		// less.
		assertFalse(ObjectComparator.isGreater(null, "x"));
		assertFalse(ObjectComparator.isGreater("x", null));
		assertTrue(ObjectComparator.isLess("x", null));
		assertTrue(ObjectComparator.isLess(null, "x"));
		assertFalse(ObjectComparator.isLess(null, null));
		// Values of unrelated types order as less.
		assertTrue(ObjectComparator.isLess(Boolean.TRUE, new Object()));
	}
}
