/*
 * Field component for a combined date and time value in an EditText: createFieldController wraps
 * the data view in a DateTimePicker presenter, and a keyboard-focus request just moves focus to
 * that view.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import com.eldato.android.field.DateTimePicker;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.util.AsyncImageLoader;

public class ComponentDateTimePicker extends FieldLayout implements PropertyInput {
    public ComponentDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentDateTimePicker(Context context) {
        super(context);
    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        // This cast fails with ClassCastException if the layout's data view is not an EditText.
        EditText editText = (EditText) getDataView();

        DateTimePicker model = new DateTimePicker(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, editText);
        return model;
    }

    @Override
    public void requestFocusWithKeyboard() {
        // Only focus is requested, with no text selection or soft keyboard, in contrast to
        // ComponentEditText.showSoftKeyboard.
        getDataView().requestFocus();
    }
}
