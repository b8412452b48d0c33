package app.dialog.client;

import c.b.b.a_2;
import c.b.b.c_2;
import java.util.ArrayList;
import java.util.List;

/**
 * The column definitions, in payload order; columnsStyle is read but dropped.
 */
public class ColumnsDef extends Response {
    private List<ColumnDef> columns;

    ColumnsDef(c_2 ws) {
        final c_2 wsValues = ws.f("columns");
        final String ltype = wsValues.h("WS_LTYPE");
        // Throws when the tag differs, and throws NullPointerException if it is missing.
        if (!ltype.equals("WSColumnDef"))
            throw new IllegalArgumentException(
                    "Expected list type of WSColumnDef: " + ltype);
        final a_2 wsItems = wsValues.e("values");
        final List<ColumnDef> items = new ArrayList<ColumnDef>(wsItems.a());
        for (int i = 0; i < wsItems.a(); i++) {
            final c_2 wsItem = wsItems.c(i);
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
