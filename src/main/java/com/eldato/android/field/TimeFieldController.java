/*
 * Shows a time property in an EditText with the keyboard turned off: a click or focus gain opens a
 * DateTimeDialog seeded with the current time. The chosen time comes back through onTimeEntered,
 * which shows it with setValue and passes it to saveValue. The time field is the shared state:
 * setValue writes it, and getValue and the picker read it.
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

import org.joda.time.LocalTime;

/**
 * Shows a time property in an EditText that opens a time picker instead of the keyboard.
 */
public class TimeFieldController extends FieldPresenter implements ViewProvider, DateTimeDialog.TimeEnteredListener {

    /**
     * The last value accepted by setValue; null means empty, and the picker then opens with null
     * as its start.
     */
    private LocalTime time;
    private EditText editText;

    public TimeFieldController(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout container, EditText editText) {
        super(dataSource, property, editable, actions, settings, actionListener, container);
        this.editText = editText;
        // TYPE_NULL keeps the soft keyboard closed, so the field can only be changed through the
        // picker.
        this.editText.setInputType(InputType.TYPE_NULL);
    }

    private EditText getEditText() {
        return this.editText;
    }

    private void showTimePicker() {
        new DateTimeDialog(this.getContext(), this, this.time);
        // Dropping focus after opening the picker lets a later focus gain fire the focus listener
        // again.
        getEditText().clearFocus();
    }

    @Override
    public void onTimeEntered(LocalTime time) {
        // The text is updated first, then the same LocalTime is handed on to be saved.
        setValue(time);
        saveValue(time);
    }

    @Override
    protected Object formatValue(ListRow row) {
        // The raw LocalTime is kept, because setValue rejects formatted strings.
        return readValue(row);
    }

    @Override
    public Object getValue() {
        return this.time;
    }

    @Override
    public void setValue(Object value) {
        // Null clears the text, a LocalTime is shown as ValueFormatter formats it for the
        // property, and any other type throws before the time field is changed.
        if(value == null) {
            getEditText().setText("");
        }
        else if(value instanceof LocalTime) {
            getEditText().setText(ValueFormatter.formatValue(value, getProperty(), false));
        }
        else {
            throw new RuntimeException("TimeFieldController expecting LocalTime");
        }
        this.time = (LocalTime) value;
    }

    @Override
    protected void addActionButtons() {
        super.addActionButtons();
        // Both a click and a focus gain open the picker; attached once, on the first bind.
        getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeFieldController.this.showTimePicker();
            }
        });
        getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    TimeFieldController.this.showTimePicker();
                }
            }
        });
    }

    @Override
    public View getView2() {
        return this.getEditText();
    }
}
