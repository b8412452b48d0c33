package com.eldato.android.field;

import app.core.ServiceRegistry;
import app.core.base.data.model.EditorContext;
import app.dialog.client.PropertyDef;

import com.eldato.android.PlistArrayAdapter;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.ValueItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the choices of an editor property from the server (getAvailableValues) into the value
 * list of a spinner or picker, one ValueItem per choice.
 */
public class MultiSelectionHelper {

    /** The choices already loaded, by property name. */
    public static class ValueCache {
        private final Map<String, List<Object>> values = new HashMap<String, List<Object>>();

        public void clear() {
            values.clear();
        }

        public List<Object> get(String propertyName) {
            return values.get(propertyName);
        }

        public void put(String propertyName, List<Object> choices) {
            values.put(propertyName, choices);
        }
    }

    /** The special item is the valueless prompt entry kept after the choices. */
    public static boolean isSpecialItem(ValueItem item) {
        return item != null && item.getValue() == null;
    }

    private static List<Object> fetchChoices(EditorContext context, String propertyName) {
        return ServiceRegistry.getInstance().getSessionService()
                .getAvailableValues(context.getSource(), propertyName, context.getEdits().toRecord()).getValues();
    }

    private static void fill(PlistArrayAdapter adapter, List<Object> choices, PropertyDef property) {
        adapter.clear();
        for (Object choice : choices) {
            adapter.add(new ValueItem(choice, property));
        }
        adapter.notifyDataSetChanged();
    }

    public static void updateItems(MultiSelectionSpinner spinner, List<Object> choices, PropertyDef property) {
        fill((PlistArrayAdapter) spinner.getAdapter(), choices, property);
        spinner.refreshDialogItems();
    }

    /** Loads and caches the property's choices, shows them and selects the property's current value. */
    public static void loadAndSelect(MultiSelectionSpinner spinner, EditorContext context, String propertyName, ValueCache cache) {
        List<Object> choices = fetchChoices(context, propertyName);
        cache.put(propertyName, choices);
        updateItems(spinner, choices, context.getRecord().getDefinitions().getField(propertyName));
        spinner.setSelectedItems(context.isEdited(propertyName)
                ? context.getEdits().getValue(propertyName) : context.getRecord().getValue(propertyName));
    }

    public static void loadOptions(PlistArrayAdapter adapter, EditorContext context, String propertyName, PropertyDef property) {
        fill(adapter, fetchChoices(context, propertyName), property);
    }
}
