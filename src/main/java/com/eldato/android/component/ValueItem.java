package com.eldato.android.component;

import app.core.ValueFormatter;
import app.dialog.client.PropertyDef;

/**
 * Represents an item in a list of unique values.
 */
public class ValueItem {
	
	protected static String EMPTY_TEXT = "";
	
	protected String text;
	protected Object value;
	
	/**
	 * Creates a new Value Item.
	 * 
	 * @param value - The unique value of the Value Item.
	 * @param text - The unique text of the Value Item. 
	 */
	public ValueItem(Object value, String text) {
		// value alone defines identity; text is only for display.
		this.value = value;
		this.text = text;
	}
	
	/** Creates a Value Item from a property and value. */
	public ValueItem(Object value, PropertyDef prop) {
		this.value = value;
		// A null value shows empty text, and the formatter is never called with null.
		if (value == null)
			this.text = EMPTY_TEXT;
		else
			this.text = ValueFormatter.formatValue(value, prop, false);
	}

	/**
	 * Returns the display text.
	 * 
	 * @return - a String representing the display text. 
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Retuns the unique value.
	 * 
	 * @return - the value.
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * Tests for equality.
	 * 
	 * @param Object - The object we are checking for equality.
	 * @return boolean - true if the objects are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ValueItem))
			return false;
		ValueItem valueItem = (ValueItem)o;
		// Two items with null values are equal, whatever their text.
		if (valueItem.getValue() == null && getValue() == null)
			return true;
		else if (getValue() != null)
			return getValue().equals(valueItem.getValue());
		return false;
	}
	
	/** 
	 * Returns the hash code for use with hashes, maps.
	 * 
	 * @return - the hash code of the value, or 0 when there is no value.
	 */
	@Override
	public int hashCode() {
		// Matches equals: items with equal values hash alike, and null hashes to 0.
		return (getValue() != null) ? getValue().hashCode() : 0;
	}

	@Override
	public String toString() {
		return text;
	}
}
