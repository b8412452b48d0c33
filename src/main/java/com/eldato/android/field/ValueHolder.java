/*
 * Contract for reading and writing a field's value as an untyped object.
 */
package com.eldato.android.field;

public interface ValueHolder {
    public Object getValue();
    public void setValue(Object object);
}
