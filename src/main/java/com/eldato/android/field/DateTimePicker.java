/*
 * Presents a date-time field as a text box with no keyboard that opens a modal date-time dialog
 * when tapped or focused. The chosen LocalDateTime is stored in value and shown in the box as text
 * formatted for the field's property. setValue keeps the stored value and the box text in step.
 * addActionButtons wires the click and focus listeners that call showPicker, and getView2 hands
 * the box to whatever lays the field out.
 */
package com.eldato.android.field;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.ValueFormatter;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;

import com.eldato.android.component.ComponentListener;
import com.eldato.android.util.AsyncImageLoader;

import org.joda.time.LocalDateTime;

public class DateTimePicker extends FieldPresenter implements ViewProvider{

    /**
     * Current value, null when the field is empty. Only setValue assigns it, so it matches the box
     * text.
     */
    private LocalDateTime value;
    private EditText input;

    public DateTimePicker(RecordBase record,
                          PropertyDef property,
                          boolean editing, FieldDef fieldDef,
                          AsyncImageLoader asyncImageLoader,
                          ComponentListener compListener,
                          LinearLayout box,
                          EditText input) {
        super(record, property, editing, fieldDef, asyncImageLoader, compListener, box);

        this.input = input;
        // ensure that we don't display the touch keyboard when this EditText gets focus
        this.input.setInputType(InputType.TYPE_NULL);
    }


    private EditText getInput() {
        return input;
    }


    public void showPicker() {
        // Runs when the dialog reports a choice: it stores and displays the value, then passes it
        // on through saveValue.
        DateTimeDialog.TimestampEnteredListener listener = new DateTimeDialog.TimestampEnteredListener() {
            @Override
            public void onTimestampEntered(LocalDateTime value) {
                DateTimePicker.this.setValue(value);
                DateTimePicker.this.saveValue(value);
            }
        };
        // Passes the current value, which may be null, to the dialog.
        new DateTimeDialog(getContext(), listener, value);

        // clear focus since we are throwing up a modal chooser control
        getInput().clearFocus();
    }


    @Override
    protected Object formatValue(ListRow row) {
        return readValue(row);
    }

    @Override
    public Object getValue() {
        return value;
    }


    @Override
    public void setValue(Object value) {
        // Null clears the box. A LocalDateTime is formatted with the field's property. Any other
        // type throws before the stored value changes.
        if (null == value) {
            getInput().setText("");
        } else {
            if (value instanceof LocalDateTime) {
                getInput().setText(ValueFormatter.formatValue(value, getProperty(), false));
            } else {
                throw new RuntimeException("DateTimePickerConterollerDialog expecting Timestamp");
            }
        }
        this.value = (LocalDateTime) value;
    }


    @Override
    protected void addActionButtons () {
        super.addActionButtons();

        // A tap opens the picker even when the box already has focus, where the focus listener
        // below would not fire.
        getInput().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        // Gaining focus without a tap also opens the picker. Because showPicker clears focus, the
        // next focus gain fires this listener again.
        getInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showPicker();
                }
            }
        });
    }

    @Override
    public View getView2() {
        return getInput();
    }

}
