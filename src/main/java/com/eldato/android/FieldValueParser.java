/*
 * Turns a text field's string into a typed value according to the PropertyDef type name:
 * BigDecimal, Integer or Long for numbers, Joda LocalDate, LocalDateTime or LocalTime for temporal
 * types, and Boolean. A null PropertyDef or an unrecognised type returns the string unchanged.
 */
package com.eldato.android;

import app.dialog.client.PropertyDef;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class FieldValueParser {
    /**
     * Taken once from the default locale when the class loads, so a later locale change is not
     * reflected here.
     */
    private static String decimalSeparator = Character.toString (DecimalFormatSymbols.getInstance().getDecimalSeparator());

    public static Object parseValue(String value, PropertyDef propertyDef ) {
        if( propertyDef != null ) {
            if( propertyDef.getType().equals("DECIMAL") ) {
                // The value must be non-null for the numeric types because length() is called
                // first; empty text or a lone separator becomes zero.
                if( value.length() == 0 || value.trim().equals(decimalSeparator)) {
                    return BigDecimal.ZERO;
                } else if( value.trim().equals("-") ) {
                    return new BigDecimal(0);
                } else try {
                    // NumberFormat.parse reads from the start and stops at the first character it
                    // cannot use, so "12abc" gives 12; text with no leading number throws
                    // ParseException.
                    Number d = NumberFormat.getInstance().parse(value);
                    String d_as_string;

                    // Double.toString keeps all significant decimal digits of the parsed value.
                    if( d instanceof Double)
                        d_as_string = d.toString();
                    else
                        d_as_string = String.format(Locale.US, "%d", d );
                    // Parse returns a Long for whole numbers and a Double otherwise; e.g. "1234.5"
                    // in a US locale becomes Double 1234.5, then "1234.5", then the BigDecimal.
                    return new BigDecimal(d_as_string);
                } catch (ParseException e) {
                    DialogHelper.showErrorWithMessage("Unexpected error parsing numeric input: " + value, e);
                    return BigDecimal.ZERO;
                }
            } else if( propertyDef.getType().equals("INT") || propertyDef.getType().equals("int") ) {
                if( value.length() == 0 || value.trim().equals(decimalSeparator)) {
                    return 0;
                } else try {
                    Number d = NumberFormat.getInstance().parse(value);
                    // intValue truncates, so "3.9" becomes 3.
                    return d.intValue();
                } catch (ParseException e) {
                    DialogHelper.showErrorWithMessage("Unexpected error parsing numeric input: " + value, e);
                    return 0;
                }
            } else if( propertyDef.getType().equals("LONG") ) {
                if( value.length() == 0 || value.trim().equals(decimalSeparator)) {
                    return 0L;
                } else try {
                    Number d = NumberFormat.getInstance().parse(value);
                    return d.longValue();
                } catch (ParseException e) {
                    DialogHelper.showErrorWithMessage("Unexpected error parsing numeric input: " + value, e);
                    return 0;
                }
            } else if( propertyDef.getType().equals("DATE")) {
                if( value == null )
                    return value;
                else if( value.trim().length() == 0)
                    return null;
                else try {
                    // Joda parses ISO-8601 text here; any failure is printed and the field becomes
                    // null.
                    return new LocalDate(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if( propertyDef.getType().equals("DATE_TIME")) {
                if( value == null )
                    return value;
                else if( value.trim().length() == 0)
                    return null;
                else try {
                    return new LocalDateTime(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if( propertyDef.getType().equals("TIME")) {
                if( value == null )
                    return value;
                else if( value.trim().length() == 0)
                    return null;
                else try {
                    return new LocalTime(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if( propertyDef.getType().equals("BOOLEAN")) {
                if( value == null ) {
                    return false;
                } else {
                    // "true" and "yes" match in any letter case, while "1" must match exactly;
                    // everything else is false.
                    return value.toUpperCase().equals("TRUE") || value.toUpperCase().equals("YES") || value.equals("1");
                }
            }
        }
        return value;
    }
}
