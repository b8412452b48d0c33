package app.core.base.data.model;

import app.dialog.client.QueryRecordDef;
import app.dialog.client.SortPropertyDef;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the query name, the default action id and the sort definitions, keyed by property name,
 * with a later duplicate name winning.
 */
public class ViewDefinition extends PropertyDefinitions {
    public ViewDefinition(QueryRecordDef aDef) {
        super(aDef);
        setName(aDef.getName());
        defaultActionId = aDef.getDefaultActionId();
        fieldDefinitions = new HashMap<String,SortPropertyDef>();
        for (int i=0;i<aDef.getSortPropertyDefs().size();i++) {
            SortPropertyDef def = aDef.getSortPropertyDefs().get(i);
            fieldDefinitions.put(def.getName(),def);
        }
    }
    public String getName() {
        return name;
    }
    public String getDefaultActionId() {
        return defaultActionId;
    }
    private void setName(String aName) {
        name = aName;
    }
    private String name;
    private String defaultActionId;
    private Map<String,SortPropertyDef> fieldDefinitions;
}
