/*
 * Formats integers and decimals for display by putting a grouping separator into their plain
 * string form, unless HTML output is requested or the field has the unformatted number type. It
 * also turns amounts into whole cents. Both separators are static and set lazily by their getters:
 * grouping becomes ',' and the decimal separator is read from how a double prints.
 */
package app.core;

import app.core.base.data.model.FieldTypes;
import app.dialog.client.PropertyDef;

import java.math.BigDecimal;

public class DefaultNumberFormatter implements NumberFormatter {

	/**
	 * Static, so shared by all instances; the char default '\0' (Character.MIN_VALUE) marks a
	 * separator not yet set.
	 */
	protected static char groupingSeparator;
	protected static char decimalSeparator;

	@Override
	public void setPattern(String numberPattern) {

	}

	@Override
	public String formatInteger(Integer integerValue, PropertyDef propertyDef, boolean asHtml) {
		final String strValue = integerValue.toString();
		// Grouping is skipped for HTML output or when the field matches the unformatted number
		// type.
		return asHtml || propertyDef.matchesDataDictionaryKey(FieldTypes.UNFORMATTED_NUMBER_TYPE) ?
				strValue :
				groupDigits(strValue);
	}	

	@Override
	public String formatDecimal(BigDecimal decimalValue, PropertyDef propertyDef, boolean asHtml) {
		final String strValue = decimalValue.toString();
		return asHtml || propertyDef.matchesDataDictionaryKey(FieldTypes.UNFORMATTED_NUMBER_TYPE) ?
				strValue :
				groupDigits(strValue);
	}
	
	@Override
	public String formatDecimalGrouped(BigDecimal decimalValue, PropertyDef propertyDef) {
		return formatDecimal(decimalValue, propertyDef,false);
	}
	

	@Override
	public String formatAsCents(BigDecimal decimalValue, PropertyDef propertyDef) {
		// Shifts the decimal point exactly and truncates any fraction of a cent toward zero.
		final long cents = decimalValue.movePointRight(2).longValue();
		// For example, 12.345 becomes 1234 and -0.019 becomes -1. longValue keeps only the low 64
		// bits for values beyond the long range.
		return Long.toString(cents);
	}
	
	protected char getGroupingSeparator() {
		if(groupingSeparator == Character.MIN_VALUE) {
			groupingSeparator = ',';
		} 
		return groupingSeparator;
	}
	
	// the decimal separator is taken from how a double is printed
	protected static char getDecimalSeparator() {

		// Double.toString does not depend on locale, so 1.1 prints as "1.1" and index 1 yields
		// '.'.
		if(decimalSeparator == Character.MIN_VALUE) {
			double decValue = Double.valueOf("1.1");
			String decString = ((Double) decValue).toString();
			decimalSeparator = decString.charAt(1);
			if (decimalSeparator == '1') {
				decimalSeparator = '.';
			}
		} 
		
		return decimalSeparator; 
	}
	
	/**
	 * Groups the integer part in threes from the right and keeps the fraction as is; "1234567.89"
	 * becomes "1,234,567.89". A leading '-' is kept in front and not grouped, so "-123" stays "-123".
	 */
	public String groupDigits(String digitsToGroup) {
		char decimalSep = getDecimalSeparator();
		char groupSep = getGroupingSeparator();
		int splitIndex = digitsToGroup.indexOf(decimalSep);
		String result = "";
		String right = "";
		if (splitIndex > -1) {
			right = digitsToGroup.substring(splitIndex, digitsToGroup.length());
			digitsToGroup = digitsToGroup.substring(0, splitIndex);
		}
		String sign = "";
		if (digitsToGroup.startsWith("-")) {
			sign = "-";
			digitsToGroup = digitsToGroup.substring(1);
		}
		// Takes three digits at a time from the right. For "-1234567.89", right is ".89" and sign
		// is "-"; the loop builds "567" then "234,567", leaving "1", so the result is
		// "-1,234,567.89". The result != "" test compares references, which works because result
		// starts as the "" literal and is only reassigned to non-empty strings.
		while (digitsToGroup.length() > 3) {
			result = digitsToGroup.substring(digitsToGroup.length() - 3, digitsToGroup.length()) + (result != "" ? groupSep + result : result);
			digitsToGroup = digitsToGroup.substring(0, digitsToGroup.length() - 3);
		}
		result = sign + digitsToGroup + (result != "" ? groupSep + result : result) + right;
		return result;
	}

}
