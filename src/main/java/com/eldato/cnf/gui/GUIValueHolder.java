/*
 * Contract for components whose value can be read, set, bound-checked, marked in error and
 * focused.
 */
package com.eldato.cnf.gui;

public interface GUIValueHolder {
	Object getValue();
	boolean isBoundCorrectly(GUIViewDelegate viewDelegate);
	void prepareForMode(boolean editMode);
	void requestFocusWithKeyboard();
	void setInError();
	void setValue(Object v);
}
