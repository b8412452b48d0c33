/*
 * Field component for a date value held in an EditText: createFieldController builds a
 * DateFieldPresenter around the data view, and a keyboard-focus request only gives that view focus
 * without asking for the soft keyboard.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import com.eldato.android.field.DateFieldPresenter;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.util.AsyncImageLoader;

public class ComponentDatePicker extends FieldLayout implements PropertyInput {
    public ComponentDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentDatePicker(Context context) {
        super(context);
    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        // The data view must be an EditText, or this cast throws ClassCastException.
        EditText editText = (EditText) getDataView();

        DateFieldPresenter model = new DateFieldPresenter(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, editText);
        return model;
    }

    @Override
    public void requestFocusWithKeyboard() {
        // Unlike ComponentEditText, no text is selected and the input method is not asked to show
        // a keyboard.
        getDataView().requestFocus();
    }
}
