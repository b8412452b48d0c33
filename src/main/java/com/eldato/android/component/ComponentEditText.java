/*
 * Plain text-entry field component whose data view is an EditText bound to a TextEditControl
 * presenter. initWith lets the superclass set up the field and then recolors the text from the
 * global detail color. A keyboard-focus request focuses the field, selects all its text and asks
 * for the soft keyboard through the static helper, which can be called with any EditText.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.field.TextEditControl;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.GlobalGML;

public class ComponentEditText extends FieldLayout implements PropertyInput {
    /**
     * The view is focused before showSoftInput because the input method shows a keyboard for the
     * focused view; selectAll makes the first keystroke replace the current value.
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        editText.selectAll();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    
    }
    
    public ComponentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentEditText(Context context) {
        super(context);
    }

    @Override
    public void initWith(RecordBase record, String title, PropertyDef property, boolean labelOnLeft, ValueProperty origValue,
        FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener) {

        super.initWith(record, title, property, labelOnLeft, origValue, fieldDef, imageLoader, listener);
        
        // A null global color leaves the EditText's own text color unchanged.
        if(GlobalGML.getDetailTextColor() != null)
           getEditText().setTextColor(GlobalGML.getDetailTextColor());
    }
    
    @Override
    protected FieldPresenter createFieldController(RecordBase record, PropertyDef property, boolean labelOnLeft, FieldDef fieldDef, AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout rootLayout) {
        TextEditControl model = new TextEditControl(record, property, labelOnLeft, fieldDef, imageLoader, listener, rootLayout, getEditText());
        return model;
    }
    
    @Override
    public void requestFocusWithKeyboard() {
        showSoftKeyboard(getContext(), getEditText());
    }

    
    protected EditText getEditText() {
        return (EditText) getDataView();
    }
}
