package com.eldato.android.component;

import app.core.base.data.model.EditorContext;
import com.eldato.android.field.ValueHolder;

/**
 * Field editor that the keyboard can focus directly and that binds to an editor context.
 */
public interface KeyboardFocusable extends ValueHolder {

    /**
     * Return the name of the property this field editor represents.
     */
    public String getPropertyName();

    /**
     * Directly request focus with the keyboard.
     */
    public void requestFocusWithKeyboard();

    /**
     * Bind the field to the given editor context.
     */
    public void bind(EditorContext  context);
}
