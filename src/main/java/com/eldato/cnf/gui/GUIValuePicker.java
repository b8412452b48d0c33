/*
 * Wraps a text view that displays a chosen value for a value-picker spec component. make creates
 * the real view, applies the line count, alignment and colour from the spec, links the view to the
 * wrapper and adds it through the top form's delegate. Choosing a value is handed to the view
 * delegate, both on an explicit pick request and when keyboard focus is requested. The value that
 * is set back is formatted by the delegate, logged and shown as text.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.eldato.android.EldatoLog;
import com.eldato.cnf.real.RealValuePicker;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.ValuePicker;

public class GUIValuePicker extends GUIAbstractText implements GUIValueHolder, GUITappable {

	private final RealValuePicker realValuePicker;

	public GUIValuePicker(ValuePicker valuePicker, GUIViewDelegate viewDelegate, RealValuePicker realValuePicker) {
		super(valuePicker, viewDelegate);
		realValuePicker.setGUIValuePicker(this);
		this.realValuePicker = realValuePicker;
		realValuePicker.setGUIValuePicker(this);
	}

	public static GUIValuePicker make(final Spec spec, final GUIViewDelegate viewDelegate) {
		final GUIForm form = topForm(((Component)spec), viewDelegate);
		final Context context = form.getViewDelegate().getContext();
		final RealValuePicker real = new RealValuePicker(context);

		setupReal(spec, real);

		final GUIValuePicker g = new GUIValuePicker(((ValuePicker)spec), viewDelegate, real);

		g.topForm().getViewDelegate().addView(real);

		return g;
	}

	public static void setupReal(final Spec spec, final RealValuePicker real) {

		final ValuePicker tf = (ValuePicker) spec;
		real.setPadding(0, 0, 0, 0);
		// Unlike the time picker, the line count comes from the spec, and getNumberOfLines reports
		// the same number.
		real.setLines(tf.numberOfLines);
		GUIAbstractText.applyAlignment(real, tf.textAlignment);

		GUIAbstractText.applyTextColor(real, tf.textColor, Color.BLACK);
	}

	@Override protected boolean shouldInteract() {
		return getViewDelegate().valuePickerShouldInteract(valuePicker());
	}

	@Override protected int getNumberOfLines() { return valuePicker().numberOfLines; }

	@Override public TextView getRealView() {
		return realValuePicker;
	}

	/**
	 * Returns the displayed formatted text, not the object that was passed to setValue.
	 */
	@Override public Object getValue() { 
		return realValuePicker.getText();
	}

	@Override public void prepareForMode(boolean editMode) {
		GUIAbstractText.setBackground(realValuePicker
				, valuePicker().backgroundColor
				, valuePicker().topForm().hideControlFraming || ! editMode);
	};

	@Override public void requestFocusWithKeyboard() {
		requestValuePick();
	}

	public void requestValuePick() {
		getViewDelegate().valuePickerPickValue(valuePicker());
	}

	@Override public void setInError() {
		realValuePicker.setInError();
	}

	@Override public void setValue(final Object v) {
		final String formatted = getViewDelegate().formatValue(component, v);
		// Every value set is written to the info log in its formatted form.
		EldatoLog.info("Formatted ValuePicker: " + formatted);
		realValuePicker.setText(formatted);
	}

	public ValuePicker valuePicker() {
		return ((ValuePicker)component);
	}

}
