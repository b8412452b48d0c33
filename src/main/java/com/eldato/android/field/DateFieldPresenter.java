/*
 * Edits a date property through a dialog instead of typing: the text field only shows the
 * formatted date, and tapping or focusing it opens a date picker. A picked LocalDate is kept in a
 * field, shown as text and saved to the record in one step. getValue returns that LocalDate rather
 * than the text, and formatValue hands the raw value to display so setValue receives a LocalDate.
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

import org.joda.time.LocalDate;

public class DateFieldPresenter extends FieldPresenter implements ViewProvider {

    private LocalDate date;
    private EditText editText;

    public DateFieldPresenter(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout container, EditText editText) {
        super(dataSource, property, editable, actions, settings, actionListener, container);
        this.editText = editText;
        // With no input type the field cannot be typed into, so values come only from the picker.
        this.editText.setInputType(InputType.TYPE_NULL);

    }

    private EditText getEditText() {
        return this.editText;
    }

    private void showDatePicker() {
        DateTimeDialog.DateEnteredListener listener = new DateTimeDialog.DateEnteredListener() {
            @Override
            public void onDateEntered(LocalDate date) {
                DateFieldPresenter.this.setValue(date);
                DateFieldPresenter.this.saveValue(date);
            }
        };
        // The held date is the dialog's starting value; it is null when nothing has been set.
        new DateTimeDialog(this.getContext(), listener, this.date);

        // Dropping focus lets the next focus on the field open the picker again.
        getEditText().clearFocus();
    }

    @Override
    protected Object formatValue(ListRow row) {
        return readValue(row);
    }

    @Override
    public Object getValue() {
        return this.date;
    }

    @Override
    public void setValue(Object value) {
        // Only null and LocalDate are accepted; any other value throws before the text or the
        // stored date changes.
        if(value == null) {
            getEditText().setText("");
        }
        else if(value instanceof LocalDate) {
            getEditText().setText(ValueFormatter.formatValue(value, getProperty(), false));
        }
        else {
            throw new RuntimeException("DatePickerConterollerDialog expecting Date");
        }

        this.date = (LocalDate) value;

    }

    @Override
    protected void addActionButtons() {
        super.addActionButtons();
        getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFieldPresenter.this.showDatePicker();
            }
        });

        getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    DateFieldPresenter.this.showDatePicker();
                }
            }
        });
    }

    @Override
    public View getView2() {
        return this.getEditText();
    }

}
