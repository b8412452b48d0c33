/*
 * Implemented by types that can supply a RelativeLayout.
 */
package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

public interface GUILayoutHolder {
    RelativeLayout viewLayout();
}
