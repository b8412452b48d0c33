package app.dialog.client;

import c.b.b.c_2;
import java.util.List;

/**
 * A response carrying a decoded list of plain objects.
 */
public class ObjectListDef extends Response {

    private List<java.lang.Object> values;

    public final void setValues(List<java.lang.Object> value) {
        this.values = value;
    }

    public final List<java.lang.Object> getValues() {
        return values;
    }

    ObjectListDef(final ContextualValue owner, c_2 ws) {
        readBaseFields(ws);
        // The list is read only when there is no exception and no redirection and the key is
        // present; otherwise values stays null.
        if (!readException(ws) && !readRedirection(owner, ws) && ws.i("list")) {
            final c_2 wsList = ws.f("list");
            final String ltype = wsList.h("WS_LTYPE");
            // The tag must be exactly "Object".
            if (!ltype.equals("Object"))
                throw new IllegalArgumentException("List type must be Object");

            setValues(ValueCodec.decodeObjectList(wsList));
        }
    }
}
