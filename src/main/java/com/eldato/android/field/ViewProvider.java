package com.eldato.android.field;

import android.view.View;

/**
 * A presenter that shows its value in one view, which the GML builders place and style.
 */
public interface ViewProvider {
    public View getView2();
}
