/*
 * Read-only text field component whose data view is a TextView driven by a LinkifyTextController.
 * initWith runs the superclass setup, applies the global detail text color if one is set, and, for
 * a field definition with a heading, enlarges the text and makes it bold. With no field
 * definition, no controller is created at all.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.LinkifyTextController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;
import com.eldato.gml.GlobalGML;

public class ComponentTextView extends FieldLayout implements PropertyInput {
    public ComponentTextView(Context context) {
        super(context);
    }

    public ComponentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWith(RecordBase record, String title, PropertyDef property, boolean labelOnLeft, ValueProperty origValue,
                         FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener) {

        super.initWith(record, title, property, labelOnLeft, origValue, fieldDef, imageLoader, listener);

        if(GlobalGML.getDetailTextColor() != null)
           getTextView().setTextColor(GlobalGML.getDetailTextColor());

        if (fieldDef != null) {
            if (fieldDef.getHeading() != null) {
                // The current size is read in pixels, truncated to int, converted to dp and raised
                // by the heading's offset; setTextSize(float) then reads the sum in scaled-pixel
                // units.
                float size = DisplayUtils.pxToDp((int) getTextView().getTextSize()) + getHeadingOffset(fieldDef.getHeading());
                getTextView().setTextSize(size);
                // A null typeface keeps the default family and applies only the bold style.
                getTextView().setTypeface(null, Typeface.BOLD);
            }
        }
    }

    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {

        // Stays null when fieldDef is null, so the component then has no presenter.
        FieldPresenter controller = null;
        if(fieldDef != null)
            controller = new LinkifyTextController(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, getTextView());

        return controller;
    }

    @Override
    public void requestFocusWithKeyboard() {

    }

    protected TextView getTextView() {
        return (TextView) getDataView();
    }
}
