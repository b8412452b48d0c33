/*
 * Field component that shows a file or image upload value in an EditText: createFieldController
 * hands that EditText to an ImageFieldControl presenter, initWith applies the global detail text
 * color after superclass setup, and keyboard-focus requests make no call.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.ImageFieldControl;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.GlobalGML;

public class ComponentFileUploadEditText extends FieldLayout implements PropertyInput {
    public ComponentFileUploadEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentFileUploadEditText(Context context) {
        super(context);
    }
    
    @Override
    public void initWith(RecordBase record, String title, PropertyDef property, boolean labelOnLeft, ValueProperty origValue,
        FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener) {

        // Superclass setup runs first; the color is then applied to the data view, and is skipped
        // when no global detail color is set, so the layout's color stays.
        super.initWith(record, title, property, labelOnLeft, origValue, fieldDef, imageLoader, listener);
        
        if(GlobalGML.getDetailTextColor() != null)
           getEditText().setTextColor(GlobalGML.getDetailTextColor());
        
    }
    
    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        // The record goes to the presenter as is; only the view comes from this component, and
        // getEditText throws ClassCastException if it is not an EditText.
        EditText editText = getEditText();
        ImageFieldControl controller = new ImageFieldControl(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, editText);
        return controller;
    }

    protected EditText getEditText() {
        return (EditText) getDataView();
    }

    @Override
    public void requestFocusWithKeyboard() {
    }
}
