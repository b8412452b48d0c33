/*
 * Read-only text view bound to a GUILabel given through setGUILabel; taps and touch toggles do
 * nothing.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;

import com.eldato.android.IdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUILabel;

public class RealLabel extends AppCompatTextView implements IRealField {
	private GUILabel label;

	public RealLabel(Context context) {
		super(context);
		this.setId(IdFactory.nextId());
	}

	@Override
	public GUIComponent getGUIComponent() {
		return label;
	}

	public GUILabel getGUILabel() {
		return label;
	}

	@Override
	public void onTap(MotionEvent event) {
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}

	@Override
	public void setFocusable() {
		// A label takes no input, so it is made non-focusable whatever its component says.
		setFocusable(false);
	}

	public void setGUILabel(GUILabel label) {
		this.label = label;
	}
}
