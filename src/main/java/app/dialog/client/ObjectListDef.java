/*
 * Reads a response whose optional list holds untyped values decoded by ValueCodec.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.List;

public class ObjectListDef extends Response {

    private List<java.lang.Object> values;

    public final void setValues(List<java.lang.Object> value) {
        this.values = value;
    }

    public final List<java.lang.Object> getValues() {
        return values;
    }

    ObjectListDef(final ContextualValue owner, JSONObject ws) {
        readBaseFields(ws);
        // Short-circuiting skips readRedirection once readException returns true. values stays
        // null whenever either call returns true or the list key is absent.
        if (!readException(ws) && !readRedirection(owner, ws) && ws.has("list")) {
            final JSONObject wsList = ws.getJSONObject("list");
            final String ltype = wsList.getString("WS_LTYPE");
            if (!ltype.equals("Object"))
                throw new IllegalArgumentException("List type must be Object");

            setValues(ValueCodec.decodeObjectList(wsList));
        }
    }
}
