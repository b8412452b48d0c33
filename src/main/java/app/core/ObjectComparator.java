/*
 * Compares field values loosely for equality and order. Long and Integer are compared as numbers
 * of one kind, a CodeRef on either side is unwrapped to its value, BigDecimal is compared by
 * numeric value, and strings are compared after line endings are normalized. isLess is defined as
 * neither equal nor greater, so any pair that cannot be ordered, including null against a value,
 * counts as less.
 */
package app.core;

import app.dialog.client.CodeRef;
import app.text.StringUtil;

import java.math.BigDecimal;

public abstract class ObjectComparator {
	
	/**
	 * A null first value equals only another null, while a null second value reaches the final
	 * equals call. BigDecimal 1.0 equals 1.00 here even though BigDecimal.equals says no, and
	 * "a\r\nb" equals "a\nb".
	 */
	public static boolean areEqual(Object val1, Object val2) {
		if (val1 == null && val2 == null) return true;
		if (val1 == null && val2 != null) return false;
		
		if (val1 instanceof Long && val2 instanceof Integer) {
			return val1.equals(new Long(((Integer) val2).intValue()));
		} else if (val1 instanceof Integer && val2 instanceof Long) {
			return val2.equals(new Long(((Integer) val1).intValue()));
		} else if (val1 instanceof CodeRef) {
			return areEqual(((CodeRef) val1).getValue(), val2);
		} else if (val2 instanceof CodeRef) {
			return areEqual(val1, ((CodeRef) val2).getValue());
		} else if (val1 instanceof BigDecimal && val2 instanceof BigDecimal) {
			return ((BigDecimal)val1).compareTo((BigDecimal)val2) == 0;
		} else if (val1 instanceof String && val2 instanceof String) {
			return StringUtil.normalizeNewlines((String)val1).equals(StringUtil.normalizeNewlines((String)val2));
		} else {
			return val1.equals(val2);
		}
	}

	/**
	 * Uses natural ordering when both values are Comparable. Values of different types whose
	 * compareTo throws ClassCastException, and values that are not Comparable, count as not
	 * greater.
	 */
	public static boolean isGreater(Object val1, Object val2) {
		if (val1 == null && val2 == null) return false;
		if (val1 == null && val2 != null) return false;
		
		if (val1 instanceof Long && val2 instanceof Integer) {
			return ((Long)val1).compareTo(new Long(((Integer) val2).intValue())) > 0;
		} else if (val1 instanceof Integer && val2 instanceof Long) {
			return (new Long(((Integer) val1).intValue())).compareTo((Long)val2) > 0;
		} else if (val1 instanceof CodeRef) {
			return isGreater(((CodeRef) val1).getValue(), val2);
		} else if (val2 instanceof CodeRef) {
			return isGreater(val1, ((CodeRef) val2).getValue());
		} else if (val1 instanceof BigDecimal && val2 instanceof BigDecimal) {
			return ((BigDecimal)val1).compareTo((BigDecimal)val2) > 0;
		} else if (val1 instanceof Comparable && val2 instanceof Comparable) {
			try {
				return ((Comparable)val1).compareTo((Comparable)val2) > 0;
			} catch (ClassCastException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean isLess(Object val1, Object val2) {
		return !(areEqual(val1, val2)) && !isGreater(val1, val2);
	}

	public static boolean areNotEqual(Object val1, Object val2) {
		return !(areEqual(val1, val2));
	}
	

}
