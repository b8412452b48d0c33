/*
 * Contract for field views: return the backing GUI component, handle taps, toggle touch and apply
 * focusability.
 */
package com.eldato.cnf.real;

import android.view.MotionEvent;

import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.spec.Color;

public interface IRealField {
	public static class Util {
		public static Color ERROR_COLOR = new Color(255.0, 13.0, 227.0, 1.0);
		/**
		 * ERROR_COLOR again, packed as an Android ARGB int for setBackgroundColor.
		 */
		public static int ERROR_COLOR_A = android.graphics.Color.argb(255, 255, 13, 227);
	}
	
	public GUIComponent getGUIComponent();
	public void onTap(MotionEvent event);
	public void setEnableTouch(boolean enableTouch);
	public void setFocusable();
}
