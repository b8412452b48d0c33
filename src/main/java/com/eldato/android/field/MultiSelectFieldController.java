/*
 * Binds a drop-down property to a MultiSelectionSpinner through a PlistArrayAdapter built in the
 * constructor, whose multiple flag follows the spinner's mode. On the first bind only, the choices
 * are fetched into the adapter, the current value is selected, and a listener is attached that
 * saves getValue on every selection change. The choices must be loaded before setValue runs,
 * because setValue looks up the selected item's position in the adapter. getValue and setValue
 * convert between the spinner's ValueItem selection and the property value: a list in multi-select
 * mode and a single value otherwise.
 */
package com.eldato.android.field;

import android.view.View;
import android.widget.LinearLayout;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.dialog.client.CodeRef;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;

import com.eldato.android.PlistArrayAdapter;
import com.eldato.android.component.ComponentListener;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.ValueItem;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.PlistGML;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a drop-down property in a MultiSelectionSpinner. The choices are loaded from the server on
 * the first bind; each selection the user makes is saved, as a list in multi-select mode and as
 * the single value otherwise.
 */
public class MultiSelectFieldController extends FieldPresenter implements ViewProvider {

    protected MultiSelectionSpinner spinner;
    /**
     * This adapter is shared with the spinner. getValue falls back to its items when all of them
     * are checked, and setValue looks up positions in it.
     */
    private PlistArrayAdapter adapter;

    public MultiSelectFieldController(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout linearLayout, MultiSelectionSpinner spinner) {
        super(dataSource, property, editable, actions, settings, actionListener, linearLayout);
        this.spinner = spinner;
        this.adapter = new PlistArrayAdapter(spinner.getContext(), android.R.layout.simple_spinner_item);
        this.adapter.setMultiple(spinner.getMultiSelectMode());
        spinner.setAdapter(this.adapter);
    }

    /**
     * The plist's data style is applied to the choices.
     */
    public void setPlist(PlistGML plist) {
        this.adapter.setPlist(plist);
    }

    public MultiSelectionSpinner getSpinner() {
        return this.spinner;
    }

    @Override
    public View getView2() {
        return getSpinner();
    }

    @Override
    public void bind(EditorContext dataSource) {
        // The flag is read before super.bind, so the setup below runs on the first bind and not on
        // later rebinds. Later rebinds therefore neither refetch the choices nor reset the
        // selection.
        boolean wasBound = isBound();
        super.bind(dataSource);
        if (!wasBound) {
            MultiSelectionHelper.loadOptions(this.adapter, dataSource, getPropertyName(), getProperty());
            // This runs before the listener is attached, so the initial selection does not call
            // saveValue.
            setValue(getCurrentValue());
            getSpinner().setOnButtonSelectedListener(new MultiSelectionSpinner.SelectionListener() {
                @Override
                public void onSelectionChanged(List<ValueItem> selectedItems) {
                    saveValue(getValue());
                }
            });
        }
    }

    @Override
    protected Object formatValue(ListRow row) {
        // The raw value is kept, since the spinner selects by value.
        return readValue(row);
    }

    @Override
    public Object getValue() {
        List<ValueItem> selected = getSpinner().getSelectedItems();
        if (getSpinner().getMultiSelectMode()) {
            // The spinner reports every item checked as null.
            List<Object> values = new ArrayList<Object>();
            if (selected != null) {
                for (ValueItem item : selected) {
                    values.add(item.getValue());
                }
            } else {
                // For example, with three choices all checked, selected is null and this loop
                // returns the values of all three adapter items.
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    values.add(((ValueItem) this.adapter.getItem(i)).getValue());
                }
            }
            return values;
        }
        // In single mode, the first selected item's value is returned, or null when nothing is
        // selected.
        return (selected == null || selected.isEmpty()) ? null : selected.get(0).getValue();
    }

    @Override
    public void setValue(Object value) {
        List<Object> items = null;
        if (value != null) {
            items = new ArrayList<Object>();
            // A single value is wrapped as a one-element list, so "A" becomes a list holding a new
            // ValueItem for "A". Elements that are already a ValueItem or a CodeRef pass through
            // unchanged.
            for (Object x : (value instanceof List ? (List<?>) value : Collections.singletonList(value))) {
                items.add(x instanceof ValueItem || x instanceof CodeRef ? x : new ValueItem(x, getProperty()));
            }
        }
        getSpinner().setSelectedItems(items);
        List<ValueItem> selected = getSpinner().getSelectedItems();
        // The spinner's own selection moves to the adapter position of the first selected item. A
        // position of -1, from no selection or an item missing from the adapter, leaves that
        // selection as it is.
        int position = selected == null || selected.isEmpty() ? -1 : this.adapter.getPosition(selected.get(0));
        if (position >= 0) getSpinner().setSelection(position);
    }
}
