/*
 * Reads a column list from the columns wrapper of a JSON response. It checks the list tag, builds
 * one CellValue per array element in order, and then reads the required columnsStyle string.
 */
package app.dialog.client;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.List;

public class ColumnsDef extends Response {
    private List<CellValue> columns;

    ColumnsDef(JSONObject ws) {
        final JSONObject wsValues = ws.getJSONObject("columns");
        final String ltype = wsValues.getString("WS_LTYPE");
        // A wrong tag fails fast, with the tag in the message, before any element is built.
        if (!ltype.equals("WSColumnDef"))
            throw new IllegalArgumentException(
                    "Expected list type of WSColumnDef: " + ltype);
        final JSONArray wsItems = wsValues.getJSONArray("values");
        final List<CellValue> items = new ArrayList<CellValue>(wsItems.length());
        for (int i = 0; i < wsItems.length(); i++) {
            final JSONObject wsItem = wsItems.getJSONObject(i);
            items.add(new CellValue(wsItem));
        }
        setColumns(items);
        setColumnsStyle(ws.getString("columnsStyle"));
    }

    private void setColumns(List<CellValue> value) {
        // The list is stored as passed, without a copy or wrapper, so the ArrayList built by the
        // constructor stays mutable through getColumns.
        this.columns = value;
    }

    public final List<CellValue> getColumns() {
        return columns;
    }

    private void setColumnsStyle(String value) {
    }
}
