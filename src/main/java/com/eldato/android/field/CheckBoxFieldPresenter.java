/*
 * Binds a property to a check box and turns the user's toggles into Boolean edits saved through
 * saveValue. The change listener is attached once, right after the first binding has set the box
 * from the record, so that first set does not write a value back.
 */
package com.eldato.android.field;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.core.ObjectComparator;
import app.core.ValueFormatter;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;

import com.eldato.android.component.ComponentListener;
import com.eldato.android.util.AsyncImageLoader;

public class CheckBoxFieldPresenter extends FieldPresenter implements ViewProvider {

    protected CheckBox checkBox;

    public CheckBoxFieldPresenter(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout linearLayout, CheckBox checkBox) {
        super(dataSource, property, editable, actions, settings, actionListener, linearLayout);
        this.checkBox = checkBox;
    }

    @Override
    public View getView2() {
        return getCheckBox();
    }

    @Override
    public void bind(EditorContext dataSource) {
        // Read before super.bind because the base binding marks the presenter bound, and this
        // keeps the listener from being added again on later binds.
        boolean wasBound = isBound();
        super.bind(dataSource);
        if(!wasBound) {
            getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The value is saved only when this Boolean differs from the current value,
                    // which is the pending edit if there is one, else the record's value, so an
                    // unchanged state leaves the record alone.
                    Boolean value = getCheckBox().isChecked() ? true : false;
                    Object oldValue = getCurrentValue();
                    if (!ObjectComparator.areEqual(value, oldValue)) {
                        CheckBoxFieldPresenter.this.saveValue(value);
                    }
                }
            });
        }
    }

    @Override
    public Object getValue() {
        return getCheckBox().isChecked() ? true : false;
    }

    @Override
    public void setValue(Object value) {
        // Compares the value's text, so read-only styled text works too; only the yes text
        // counts as checked, and null is unchecked.
        boolean checked = value != null && value.toString().equals(ValueFormatter.yesText);
        if(checked != getCheckBox().isChecked()) {
            getCheckBox().setChecked(checked);
        }

    }

    public CheckBox getCheckBox() {
        return this.checkBox;
    }
}
