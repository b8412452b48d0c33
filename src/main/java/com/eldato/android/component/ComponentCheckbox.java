/*
 * Field component whose data view is a CheckBox: createFieldController answers the superclass hook
 * with a CheckBoxFieldPresenter bound to that view, and a keyboard-focus request makes no focus or
 * keyboard call.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import com.eldato.android.field.CheckBoxFieldPresenter;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.util.AsyncImageLoader;

public class ComponentCheckbox extends FieldLayout implements PropertyInput {
    public ComponentCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentCheckbox(Context context) {
        super(context);
    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        // Passes every argument through unchanged and adds the data view cast to CheckBox; a data
        // view of any other type throws ClassCastException here.
        CheckBoxFieldPresenter model = new CheckBoxFieldPresenter(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, (CheckBox) getDataView());
        return model;
    }

    @Override
    public void requestFocusWithKeyboard() {

    }
}
