/*
 * Formats numbers for field display; the PropertyDef lets an implementation skip grouping for
 * unformatted number fields, as the default implementation does.
 */
package app.core;

import app.dialog.client.PropertyDef;

import java.math.BigDecimal;

public interface NumberFormatter {
	void setPattern(String numberPattern);
	String formatInteger(Integer intValue, PropertyDef propertyDef, boolean asHtml);
	String formatDecimal(BigDecimal decimalValue, PropertyDef propertyDef, boolean asHtml);
	String formatDecimalGrouped(BigDecimal decimalValue, PropertyDef propertyDef);
	String formatAsCents(BigDecimal decimalValue, PropertyDef propertyDef);
}
