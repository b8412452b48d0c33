/*
 * Field component for a time-of-day value typed into an EditText: createFieldController pairs that
 * view with a TimeFieldController, and a keyboard-focus request only moves focus to the view.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.TimeFieldController;
import com.eldato.android.util.AsyncImageLoader;

public class ComponentTimePicker extends FieldLayout implements PropertyInput {
    public ComponentTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentTimePicker(Context context) {
        super(context);
    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        // Throws ClassCastException if the data view is not an EditText.
        EditText editText = (EditText) getDataView();
        TimeFieldController model = new TimeFieldController(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, editText);
        return model;
    }

    @Override
    public void requestFocusWithKeyboard() {
        // Focus alone; the soft keyboard is not requested and no text is selected.
        getDataView().requestFocus();
    }
}
