/*
 * Wraps a single-line text view that displays a time for a time-picker spec component. Requesting
 * keyboard focus does not show a keyboard; instead it asks the view delegate to pick a time. The
 * delegate's formatted value is then shown through setValue. make builds and configures the real
 * view, links it to the wrapper and adds it through the top form's delegate.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.eldato.cnf.real.RealTimePicker;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.TimePicker;

public class GUITimePicker extends GUIAbstractText implements GUIValueHolder, GUITappable {

	private final RealTimePicker realTimePicker;

	public GUITimePicker(TimePicker textField, GUIViewDelegate viewDelegate, RealTimePicker realTimePicker) {
		super(textField, viewDelegate);
		realTimePicker.setGUITimePicker(this);
		this.realTimePicker = realTimePicker;
		realTimePicker.setGUITimePicker(this);
	}

	public static GUITimePicker make(final Spec spec, final GUIViewDelegate viewDelegate) {
		final GUIForm form = topForm(((Component)spec), viewDelegate);
		final Context context = form.getViewDelegate().getContext();
		final RealTimePicker real = new RealTimePicker(context);

		setupReal(spec, real);

		final GUITimePicker g = new GUITimePicker(((TimePicker)spec), viewDelegate, real);

		g.topForm().getViewDelegate().addView(real);

		return g;
	}

	/**
	 * Unlike the text field, this sets no initial text, font or input type, only padding, single
	 * line, alignment and colour.
	 */
	public static void setupReal(final Spec spec, final RealTimePicker real) {

		final TimePicker tf = (TimePicker) spec;
		real.setPadding(0, 0, 0, 0);
		real.setSingleLine();
		GUIAbstractText.applyAlignment(real, tf.textAlignment);

		GUIAbstractText.applyTextColor(real, tf.textColor, Color.BLACK);
	}

	@Override protected boolean shouldInteract() {
		return getViewDelegate().timePickerShouldInteract(timePicker());
	}


	/**
	 * One line, matching setSingleLine in setupReal.
	 */
	@Override protected int getNumberOfLines() { return 1; }

	@Override public TextView getRealView() {
		return realTimePicker;
	}

	@Override public Object getValue() {
		return realTimePicker.getText();
	}

	@Override public void prepareForMode(boolean editMode) {
		GUIAbstractText.setBackground(realTimePicker
				, timePicker().backgroundColor
				, timePicker().topForm().hideControlFraming || ! editMode);
	};

	@Override public void requestFocusWithKeyboard() {
		// No soft keyboard is shown; a focus request becomes a pick request to the delegate.
		requestTimePick();
	}

	public void requestTimePick() {
		getViewDelegate().timePickerPickValue(timePicker());
	}
	
	@Override public void setInError() {
		realTimePicker.setInError();
	}

	@Override public void setValue(final Object v) {
		final CharSequence formatted = getViewDelegate().formatValue(component, v);
		realTimePicker.setText(formatted);
	}

	public TimePicker timePicker() {
		return ((TimePicker)component);
	}

}
