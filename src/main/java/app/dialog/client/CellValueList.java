/*
 * Holds the cell values parsed from the nested values object, which is the typed list wrapper
 * passed to the CellValueDef parser.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellValueList extends Component2 {

    private List<CellValueDef> cellValues;

    public final List<CellValueDef> getCellValues() {
        return cellValues;
    }

    private void setCellValues(final List<CellValueDef> newValues) {
        // Copies before wrapping, so later changes to the argument cannot show through the
        // read-only view.
        this.cellValues = Collections.unmodifiableList( new ArrayList<CellValueDef>(newValues));
    }

    CellValueList(JSONObject ws) {
        this.setCellValues(CellValueDef.CellValueParser.parseCellValueList(ws.getJSONObject("values")));
    }
}
