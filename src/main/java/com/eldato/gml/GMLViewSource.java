/*
 * Callback contract between GML view builders and their host. The host supplies constants,
 * actions, an image loader and property specs, accepts appended or updated properties and
 * constants, performs actions and receives the focus presenter.
 */
package com.eldato.gml;

import com.eldato.android.component.ComponentListener;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public interface GMLViewSource extends ComponentListener{


	void appendConstant(String propertyName, String propertyValue);

	void appendProperty(String propertyName, String propertyValue);

	List<MenuItem2> getActions();

	String[] getConstants();

	AsyncImageLoader getImageLoader();

	/**
	 * Returns property lookup implementations keyed by property name.
	 */
	Map<String, GMLViewBuilder.GMLPropertySpec> getPropertySpecs();

	void performAction(MenuItem2 action);

	/**
	 * Variant taking the list row position the action applies to.
	 */
	void performAction(MenuItem2 action, int position);

	void setFocusView(FieldPresenter focusPresenter);

	void updateConstant(String propertyName, String propertyValue);

	void updateProperty(String propertyName, String propertyValue);

}
