/*
 * Indexes a list of property definitions two ways: an ordered list of names for positional
 * matching and a map for lookup by name.
 */
package app.core.base.data.model;

import app.dialog.client.PropertyDef;
import app.dialog.client.PropertyDefList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyDefinitions {
    private PropertyDefinitions() {
        super();
    }
    public PropertyDefinitions(PropertyDefList aList) {
        this();
        fieldNames = new ArrayList<String>(aList.getPropertyDefs().size());
        for (int i=0;i<aList.getPropertyDefs().size();i++) {
            PropertyDef prop = aList.getPropertyDefs().get(i);
            // On a duplicate name the map keeps the last definition, while the name list keeps
            // both entries.
            fieldsByName.put(prop.getName(),prop);
            fieldNames.add(prop.getName());
        }
    }
    public PropertyDef getField(String aName) {
        return (PropertyDef)fieldsByName.get(aName);
    }
    public List<String> getFieldNames() {
        return fieldNames;
    }
    private List<String> fieldNames;
    private Map<String,Object> fieldsByName = new HashMap<String,Object>();
}
