/*
 * Dial gauge view bound to a GUIGaugeChart given through setGUIChartGauge. Taps and touch toggles
 * are ignored, and focusability follows the component's isMaintainableDef flag.
 */
package com.eldato.cnf.real;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.eldato.android.IdFactory;
import com.eldato.android.component.DialGauge;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIGaugeChart;

@TargetApi(11)
public class RealGaugeChart extends DialGauge implements IRealField {
	private GUIGaugeChart gaugeChart;

	public RealGaugeChart(Context context) {
		super(context);
		this.setId(IdFactory.nextId());
	}
	
	public GUIGaugeChart getGUIChartBar() {
		return gaugeChart;
	}

	@Override
	public GUIComponent getGUIComponent() {
		return gaugeChart;
	}
	
	@Override
	public void onTap(MotionEvent event) {
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}

	@Override
	public void setFocusable() {
		// Needs the GUIGaugeChart set first, as getGUIComponent returns it. When maintainable,
		// focus is also allowed in touch mode.
		if (!getGUIComponent().isMaintainableDef()) {
			setFocusable(false);
		} else {
			setFocusableInTouchMode(true);
			setFocusable(true);
		}
	}

	public void setGUIChartGauge(GUIGaugeChart gaugeChart) {
		this.gaugeChart = gaugeChart;
	}

	public void setInError() {
		// Paints the error background only; no error flag is kept, as taps do nothing here.
		setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
	}
}
