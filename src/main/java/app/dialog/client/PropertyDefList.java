/*
 * Holds the property definitions parsed from an optional propertyDefs list object through
 * PropertyDef's list parser.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PropertyDefList extends Component2 {
    public final List<PropertyDef> getPropertyDefs() {
        return propertyDefs;
    }

    private void setPropertyDefs(List<PropertyDef> value) {
        this.propertyDefs = Collections.unmodifiableList(new ArrayList<PropertyDef>(value));
    }
    private java.util.List<PropertyDef> propertyDefs;

    PropertyDefList(final JSONObject ws) {
        // Without the key, propertyDefs stays null rather than empty; when present, the list is
        // copied and wrapped read-only.
        if (ws.has("propertyDefs"))
            setPropertyDefs(PropertyDef.PropertyDefList
                    .parseList(ws.getJSONObject("propertyDefs")));

    }
}
