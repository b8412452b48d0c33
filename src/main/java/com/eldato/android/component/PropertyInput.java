package com.eldato.android.component;

/**
 * A field component (a View) that ComponentFactory builds for one property of a details form.
 */
public interface PropertyInput extends KeyboardFocusable {
}
