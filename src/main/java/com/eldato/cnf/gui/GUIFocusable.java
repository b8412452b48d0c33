/*
 * Exposes the Android view backing a focusable GUI component.
 */
package com.eldato.cnf.gui;

import android.view.View;

public interface GUIFocusable 
{
  public View getRealView();
}
