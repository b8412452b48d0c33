/*
 * Field component for a multiple-choice value shown in a MultiSelectionSpinner:
 * createFieldController wraps that spinner in a MultiSelectFieldController, and a keyboard-focus
 * request opens the spinner instead of showing a keyboard.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.MultiSelectFieldController;
import com.eldato.android.util.AsyncImageLoader;

public class ComponentSpinner extends FieldLayout implements PropertyInput {
    public ComponentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentSpinner(Context context) {
        super(context);
    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        // The data view must be a MultiSelectionSpinner; any other view type makes this cast throw
        // ClassCastException.
        MultiSelectFieldController model = new MultiSelectFieldController(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, (MultiSelectionSpinner) getDataView());
        return model;
    }

    @Override
    public void requestFocusWithKeyboard() {
        MultiSelectionSpinner spinner = (MultiSelectionSpinner) this.getDataView();
        // performClick runs the spinner's click handling as if the user had tapped it.
        spinner.performClick();
    }
}
