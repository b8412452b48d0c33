/*
 * Callback contract for receiving selections as an integer, string, boolean, integer array, or
 * optional flag.
 */
package com.eldato.android.field;

public interface ValueListener {

    public void setInteger(Integer value);

    public void setString(String value);

    public void setBoolean(boolean value);

    public void setIntegers(Integer[] integers);

    public void addInteger(Integer integer);

    public void setOptional(boolean selected);
}
