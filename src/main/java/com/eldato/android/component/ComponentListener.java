package com.eldato.android.component;

import app.dialog.client.MenuAction;

/**
 * This defines an interface to listen for component events (for instance on spinner items) of interest to a parent object.
 */
public interface ComponentListener {
	
	/**
	 * Called when a menu action is picked from a component.
	 */
	void onItemSelected(MenuAction menuAction);

	void onSpinnerChanged(MultiSelectionSpinner spinner, String value);

	void onTextChanged(String value);

	/**
	 * Reports a property value change with its old and new value.
	 */
	void onPropertyChanged(String propName, Object oldVal, Object newVal);

    void onLinkClicked(String absoluteUrl);

}
