/*
 * Bar gauge view bound to a GUIBarChart given through setGUIChartBar. Taps and touch toggles are
 * ignored, and focusability follows the component's isMaintainableDef flag.
 */
package com.eldato.cnf.real;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.eldato.android.IdFactory;
import com.eldato.android.component.BarGauge;
import com.eldato.cnf.gui.GUIBarChart;
import com.eldato.cnf.gui.GUIComponent;

@TargetApi(11)
public class RealBarChart extends BarGauge implements IRealField {
	private GUIBarChart barChart;

	public RealBarChart(Context context) {
		super(context);
		this.setId(IdFactory.nextId());
	}

	public GUIBarChart getGUIChartBar() {
		return barChart;
	}

	@Override
	public GUIComponent getGUIComponent() {
		return barChart;
	}

	@Override
	public void onTap(MotionEvent event) {
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}

	@Override
	public void setFocusable() {
		// Needs the GUIBarChart set first, since getGUIComponent returns it. When maintainable,
		// the view is focusable in touch mode too; otherwise it is not focusable.
		if (!getGUIComponent().isMaintainableDef()) {
			setFocusable(false);
		} else {
			setFocusableInTouchMode(true);
			setFocusable(true);
		}
	}

	public void setGUIChartBar(GUIBarChart barChart) {
		this.barChart = barChart;
	}

	public void setInError() {
		// Only changes the background; no error flag is kept, and taps do nothing here anyway.
		setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
	}
}
