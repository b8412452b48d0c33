/*
 * Adds an optional name, an optional default action id and an optional list of sort property
 * definitions to a PropertyDefList parsed from the same store. Each key is probed with has, so a
 * missing key leaves its field null instead of failing.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.Collections;
import java.util.List;

public class QueryRecordDef extends PropertyDefList {
    private String defaultActionId;
    private String name;
    private List<SortPropertyDef> sortPropertyDefs;

    QueryRecordDef(final JSONObject cache) {
        super(cache);
        if (cache.has("name")) {
            this.name = cache.getString("name");
        }
        if (cache.has("defaultActionId")) {
            this.setDefaultActionId(cache.getString("defaultActionId"));
        }
        if (cache.has("sortPropertyDefs")) {
            this.setPropertyDefs(SortPropertyDef.SortPropertyDefList.parse(cache.getJSONObject("sortPropertyDefs")));
        }
    }

    public final String getDefaultActionId() {
        return this.defaultActionId;
    }

    public final String getName() {
        return this.name;
    }

    public List<SortPropertyDef> getSortPropertyDefs() {
        return this.sortPropertyDefs;
    }

    private void setDefaultActionId(final String defaultActionId) {
        this.defaultActionId = defaultActionId;
    }

    /**
     * Stores into sortPropertyDefs as a read-only view, so callers of getSortPropertyDefs cannot
     * add or remove entries.
     */
    private void setPropertyDefs(final List<SortPropertyDef> propertyDefs) {
        this.sortPropertyDefs = Collections.unmodifiableList(propertyDefs);
    }
}
