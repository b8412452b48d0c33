/*
 * Builds a workbench from JSON whose actions key must hold a list tagged WSWorkbenchLaunchAction.
 * Each array element becomes a WorkbenchInfo in array order, and id and name are then read as
 * required strings. The nested parser does the same for a list tagged WSWorkbench, building one
 * workbench per element. A single malformed workbench therefore aborts the whole list with an
 * exception. Both lists are returned or stored as plain mutable lists, with no read-only wrapper.
 */
package app.dialog.client;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.List;

public class WorkbenchDef {
    private java.util.List<WorkbenchInfo> actions;
    private java.lang.String id;
    private java.lang.String name;

    WorkbenchDef(JSONObject ws) {
        // A missing actions key is reported as IllegalArgumentException before anything else is
        // read, instead of the JSONException that getJSONObject would raise.
        if (!ws.has("actions"))
            throw new IllegalArgumentException("WSWorkbench must have actions");
        final JSONObject actions = ws.getJSONObject("actions");
        if (!actions.getString("WS_LTYPE").equals("WSWorkbenchLaunchAction"))
            throw new IllegalArgumentException(
                    "List type must be WSWorkbenchLaunchAction");
        final JSONArray wsValues = actions.getJSONArray("values");
        final List<WorkbenchInfo> list = new ArrayList<WorkbenchInfo>(
                wsValues.length());
        for (int i = 0; i < wsValues.length(); i++) {
            final JSONObject wsItem = wsValues.getJSONObject(i);
            list.add(new WorkbenchInfo(wsItem));
        }
        setActions(list);
        setId(ws.getString("id"));
        setName(ws.getString("name"));
    }

    public java.util.List<WorkbenchInfo> getActions() {
        return actions;
    }

    public java.lang.String getId() {
        return id;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setActions(java.util.List<WorkbenchInfo> value) {
        this.actions = value;
    }

    public void setName(java.lang.String value) {
        this.name = value;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }

    static final class WorkbenchParser {
        static List<WorkbenchDef> parseWorkbenchList(final JSONObject ws) {
            if (!ws.getString("WS_LTYPE").equals("WSWorkbench"))
                throw new IllegalArgumentException(
                        "List type must be WSWorkbench");
            final JSONArray wsValues = ws.getJSONArray("values");
            final List<WorkbenchDef> list = new ArrayList<WorkbenchDef>(wsValues
                    .length());
            for (int i = 0; i < wsValues.length(); i++) {
                final JSONObject wsItem = wsValues.getJSONObject(i);
                final WorkbenchDef item = new WorkbenchDef(wsItem);
                list.add(item);
            }
            // The list is returned as built, so callers may add to or remove from it.
            return list;
        }
    }
}
