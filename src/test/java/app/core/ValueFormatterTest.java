/*
 * Formats typed values through ValueFormatter, once for display and once for editing. It uses the
 * property definitions read from the customers editor pane after logon.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import app.ServerTestBase;
import app.core.base.data.model.PropertyDefinitions;
import app.dialog.client.CodeRef;
import app.dialog.client.EditorService;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

/** Values shown as the server's property definitions say, with the number formatter the Android side installs. */
public class ValueFormatterTest extends ServerTestBase {
	private PropertyDefinitions defs;

	@Test
	public void formatsEachTypedValueByItsDefinition() throws Exception {
		Application2 app = logon();
		ValueFormatter.logMessage(app.getCurrencySymbol()); // as LogonController does after logon
		// The definitions come from opening pane 0 of the customers form and reading its record
		// definition.
		defs = new PropertyDefinitions(EditorService.getInstance().open(pane(launch(app.getSessionContext(), "WB_SALES", "A_CUSTOMERS"), 0))
				.getEditorRecordDef());
		assertEquals("$25,000.50", show(new BigDecimal("25000.5"), "creditLimit")); // money, scale 2
		assertEquals("-$1,234.50", show(new BigDecimal("-1234.5"), "creditLimit"));
		// The editing form drops grouping and the currency symbol and keeps the value's own scale.
		assertEquals("25000.5", edit(new BigDecimal("25000.5"), "creditLimit"));
		assertEquals("41.878110", show(new BigDecimal("41.87811"), "latitude")); // scale 6
		assertEquals("1,200", show(1200, "employees"));
		assertEquals("1200", edit(1200, "employees"));
		assertEquals("Apr 1, 2019", show(new LocalDate(2019, 4, 1), "since"));
		// A null value gives an empty string for a date, as it does for text.
		assertEquals("", show(null, "since"));
		assertEquals("02:05 PM", show(new LocalTime(14, 5), "callTime"));
		// Newer JDK locale data may put a narrow no-break space before AM or PM; replacing it
		// keeps the check the same with either.
		assertEquals("Dec 1, 2026 9:30 AM", show(new LocalDateTime(2026, 12, 1, 9, 30), "lastContact").replace('\u202f', ' '));
		assertEquals("Prospect", show(new CodeRef("P", "Prospect"), "status"));
		assertEquals("Yes", show(true, "preferred"));
		assertEquals("No", show(false, "preferred"));
		assertEquals("", show(null, "name"));
	}

	private String show(Object value, String property) {
		return ValueFormatter.formatValue(value, defs.getField(property), false);
	}

	/**
	 * The true flag asks for the editing form.
	 */
	private String edit(Object value, String property) {
		return ValueFormatter.formatValue(value, defs.getField(property), true);
	}
}
