package app.dialog.client;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The column definitions, in payload order; columnsStyle is read but dropped.
 */
public class ColumnsDef extends Response {
    private List<ColumnDef> columns;

    ColumnsDef(JSONObject ws) {
        final JSONObject wsValues = ws.f("columns");
        final String ltype = wsValues.h("WS_LTYPE");
        // Throws when the tag differs, and throws NullPointerException if it is missing.
        if (!ltype.equals("WSColumnDef"))
            throw new IllegalArgumentException(
                    "Expected list type of WSColumnDef: " + ltype);
        final JSONArray wsItems = wsValues.e("values");
        final List<ColumnDef> items = new ArrayList<ColumnDef>(wsItems.a());
        for (int i = 0; i < wsItems.a(); i++) {
            final JSONObject wsItem = wsItems.c(i);
            items.add(new ColumnDef(wsItem));
        }
        setColumns(items);
        setColumnsStyle(ws.h("columnsStyle"));
    }

    private void setColumns(List<ColumnDef> value) {
        this.columns = value;
    }

    public final List<ColumnDef> getColumns() {
        return columns;
    }

    private void setColumnsStyle(String value) {
    }
}
