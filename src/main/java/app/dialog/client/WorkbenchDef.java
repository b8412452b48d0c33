package app.dialog.client;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.List;

/**
 * A workbench with its launch actions, id and name.
 */
public class WorkbenchDef {
    private java.util.List<WorkbenchInfo> actions;
    private java.lang.String id;
    private java.lang.String name;

    WorkbenchDef(JSONObject ws) {
        // The "actions" key is required, and its list type must match exactly.
        if (!ws.i("actions"))
            throw new IllegalArgumentException("WSWorkbench must have actions");
        final JSONObject actions = ws.f("actions");
        // Throws NullPointerException if WS_LTYPE is missing.
        if (!actions.h("WS_LTYPE").equals("WSWorkbenchLaunchAction"))
            throw new IllegalArgumentException(
                    "List type must be WSWorkbenchLaunchAction");
        final JSONArray wsValues = actions.e("values");
        final List<WorkbenchInfo> list = new ArrayList<WorkbenchInfo>(
                wsValues.a());
        // Items keep their payload order.
        for (int i = 0; i < wsValues.a(); i++) {
            final JSONObject wsItem = wsValues.c(i);
            list.add(new WorkbenchInfo(wsItem));
        }
        setActions(list);
        setId(ws.h("id"));
        setName(ws.h("name"));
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
        /**
         * Parses a list whose type tag must be WSWorkbench; each item must have actions or the
         * whole parse throws.
         */
        static List<WorkbenchDef> parseWorkbenchList(final JSONObject ws) {
            if (!ws.h("WS_LTYPE").equals("WSWorkbench"))
                throw new IllegalArgumentException(
                        "List type must be WSWorkbench");
            final JSONArray wsValues = ws.e("values");
            final List<WorkbenchDef> list = new ArrayList<WorkbenchDef>(wsValues
                    .a());
            for (int i = 0; i < wsValues.a(); i++) {
                final JSONObject wsItem = wsValues.c(i);
                final WorkbenchDef item = new WorkbenchDef(wsItem);
                list.add(item);
            }
            return list;
        }
    }
}
