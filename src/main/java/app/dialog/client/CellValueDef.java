/*
 * Turns one JSON cell-value entry into an object. The constructor checks five optional keyed
 * sub-objects and builds the matching nested object for each one present. It then reads the
 * required type string. The field, label and type values are stored and exposed through final
 * getters. The nested parser turns a typed JSON list into an unmodifiable list of these objects,
 * one per array element, in array order.
 */
package app.dialog.client;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellValueDef extends Component2 {
    private FieldDef attributeCellValue;
    private ValueProperty labelCellValue;
    private String type;

    public final FieldDef getAttributeCellValue() {
        return attributeCellValue;
    }

    public final ValueProperty getLabelCellValue() {
        return labelCellValue;
    }

    public final java.lang.String getType() {
        return type;
    }

    private void setAttributeCellValue(final FieldDef p) {
        this.attributeCellValue = p;
    }

    private void setLabelCellValue(final ValueProperty p) {
        this.labelCellValue = p;
    }

    private void setType(final java.lang.String value) {
        type = value;
    }

    private void setSubstitutionCellValue(ValueProperty2 value) {
    }

    private void setForcedLineCellValue(SimpleResult value) {
    }

    private void setTabCellValue(DefaultResult value) {
    }

    /**
     * Absent sub-object keys leave their fields null. The type key is read last and without a
     * has() check, so a missing type makes getString throw after the nested objects have already
     * been built.
     */
    CellValueDef(JSONObject ws) {
        if (ws.has("attributeCellValueDef")) {
            this.setAttributeCellValue(new FieldDef(ws
                    .getJSONObject("attributeCellValueDef")));
        }

        if (ws.has("forcedLineCellValueDef")) {
            this.setForcedLineCellValue(new SimpleResult(ws
                    .getJSONObject("forcedLineCellValueDef")));
        }

        if (ws.has("labelCellValueDef")) {
            this.setLabelCellValue(new ValueProperty(ws
                    .getJSONObject("labelCellValueDef")));
        }

        if (ws.has("substitutionCellValueDef")) {
            this.setSubstitutionCellValue(new ValueProperty2(ws
                    .getJSONObject("substitutionCellValueDef")));
        }

        if (ws.has("tabCellValueDef")) {
            this.setTabCellValue(new DefaultResult(ws.getJSONObject("tabCellValueDef")));
        }

        this.setType(ws.getString("type"));
    }

    static final class CellValueParser {
        static final List<CellValueDef> parseCellValueList(final JSONObject ws) {
            // The list wrapper must carry the WSCellValueDef tag. Any other tag is rejected before
            // values is touched, and an empty values array yields an empty list.
            if (!ws.getString("WS_LTYPE").equals("WSCellValueDef"))
                throw new IllegalArgumentException(
                        "List type must be WSCellValueDef");
            final JSONArray wsValues = ws.getJSONArray("values");
            final List<CellValueDef> list = new ArrayList<CellValueDef>(wsValues
                    .length());
            for (int i = 0; i < wsValues.length(); i++) {
                final JSONObject wsItem = wsValues.getJSONObject(i);
                list.add(new CellValueDef(wsItem));
            }
            // Callers receive a read-only view, so add or remove on the result throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(list);
        }

    }
}
