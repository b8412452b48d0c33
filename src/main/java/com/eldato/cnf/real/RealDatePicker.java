/*
 * Text view standing for a GUIDatePicker: a tap asks it for a date pick unless the field is in
 * error, and the view itself never takes focus.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;

import com.eldato.android.IdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIDatePicker;

public class RealDatePicker extends AppCompatTextView implements IRealField {
	private GUIDatePicker datePicker;
	private boolean inError;

	public RealDatePicker(Context context) {
		super(context);
		this.setId(IdFactory.nextId());
	}

	@Override
	public GUIComponent getGUIComponent() {
		return datePicker;
	}

	public GUIDatePicker getGUIDatePicker() {
		return datePicker;
	}

	@Override
	public void onTap(MotionEvent event) {
		if (!inError) {
			datePicker.requestDatePick();
		}
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}

	@Override
	public void setFocusable() {
		setFocusable(false);
	}

	public void setGUIDatePicker(GUIDatePicker datePicker) {
		this.datePicker = datePicker;
	}

	/**
	 * Marks the field so later taps are ignored, and paints the error background.
	 */
	public void setInError() {
		inError = true;
		setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
	}
}
