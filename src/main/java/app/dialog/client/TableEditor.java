/*
 * Reads an editable table definition from JSON on top of the common element fields. The definition
 * covers the button texts, the editable flag, an optional focus property and GML override, and a
 * grid of cells. The "rows" store must carry the list type tag "List<WSCellDef>". Its "values"
 * array is read as an array of arrays, and each inner object becomes a CellValueList.
 */
package app.dialog.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

/*
    TableEditor
    Definition of an editable table: button texts, focus and rows of cells.
 */
public class TableEditor extends ElementDefBase {
    private String cancelButtonText;
    private String commitButtonText;
    private boolean editable;
    private String focusPropertyName;
    private String overrideGML;
    /**
     * Outer list is one entry per row; each inner list holds that row's cells in JSON order.
     */
    private List<List<CellValueList>> rows;


    TableEditor( JSONObject localStore ){
        super(localStore);

        // Both button texts and the editable flag are required; getString and getBoolean throw
        // JSONException when a key is missing.
        setCancelButtonText(localStore.getString("cancelButtonText"));
        setCommitButtonText(localStore.getString("commitButtonText"));
        setEditable(localStore.getBoolean("editable"));

        if (localStore.has("focusPropertyName")) {
            setFocusPropertyName(localStore.getString("focusPropertyName"));
        }

        if (localStore.has("overrideGML")) {
            setOverrideGML(localStore.getString("overrideGML"));
        }

        JSONObject rowStore = localStore.getJSONObject("rows");
        String pType = rowStore.getString("WS_LTYPE");
        // Rejects any other list type before decoding, so a mismatched payload fails fast with
        // IllegalArgumentException.
        if (!pType.equals("List<WSCellDef>")) {
            throw new IllegalArgumentException("Expected list type of List<WSCellDef>: " + pType);
        }
        JSONArray values = rowStore.getJSONArray("values");
        List<List<CellValueList>> pRows = new ArrayList<List<CellValueList>>(values.length());
        // For example, values [[a,b],[c]] yields two rows, holding two cells and one cell; an
        // empty array yields no rows.
        for (int i = 0; i < values.length(); i++) {
            JSONArray innerValues = values.getJSONArray(i);
            List<CellValueList> pInnerRows = new ArrayList<CellValueList>(innerValues.length());
            for (int ii = 0; ii < innerValues.length(); ii++) {
                CellValueList pInnerRow = new CellValueList(innerValues.getJSONObject(ii));
                pInnerRows.add(pInnerRow);
            }
            pRows.add(pInnerRows);
        }
        setRows(pRows);
    }

    private void setCancelButtonText(String value) {
        cancelButtonText = value;
    }

    private void setCommitButtonText(String value) {
        commitButtonText = value;
    }

    public final String getCancelButtonText() {
        return cancelButtonText;
    }

    public final String getCommitButtonText() {
        return commitButtonText;
    }

    public final boolean isEditable() {
        return editable;
    }

    public String getFocusPropertyName() {
        return focusPropertyName;
    }

    public String getOverrideGML() {
        return overrideGML;
    }

    public final List<List<CellValueList>> getRows() {
        return rows;
    }

    private void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void setFocusPropertyName(String focusPropName) {
        focusPropertyName = focusPropName;
    }

    private void setOverrideGML(String overrideGML) {
        this.overrideGML = overrideGML;
    }

    private void setRows (List<List<CellValueList>> rows) {
        // Only the outer list is wrapped as unmodifiable. The inner row lists are still
        // ArrayLists, so callers can change a row's cells but not add or remove rows.
        this.rows = Collections.unmodifiableList(rows);
    }
}
