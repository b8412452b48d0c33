/*
 * Builds one list row from a wire data object, pairing its positional property values and
 * annotations with the view definition's field names. It exposes the resulting style attributes to
 * the StyleAttributes helpers.
 */
package app.core.base.data.model;

import com.github.openjson.JSONObject;
import app.dialog.client.Annotations;
import app.dialog.client.DataObject;

import java.util.HashMap;
import java.util.Map;

public class ListRow implements StyledRecord {

    private Map<String, StyleAttributes> fieldAttributes;
    private StyleAttributes recordAttributes;

    @Override
    public final Map<String, StyleAttributes> getFieldAttributes() {
        return fieldAttributes;
    }

    @Override
    public final StyleAttributes getRecordAttributes() {
        return recordAttributes;
    }

    private ViewDefinition definition;

    private String rowId;

    public Object getValue(String aPropName) {
        Object val = values.get(aPropName);
        // A stored JSONObject.NULL is returned as null, so callers see null for both absent and
        // null values.
        if (val == JSONObject.NULL) {
            val = null;
        }
        return val;
    }

    public final String getRowId() {
        return rowId;
    }

    public ViewDefinition getDefinition() {
        return definition;
    }

    private Map<String, Object> values;


    public ListRow(ViewDefinition definition, DataObject listRecord) {
        this.definition = definition;
        rowId = listRecord.getObjectId();
        values = new HashMap<String, Object>();
        // The definition's field count drives the loop. Extra properties are ignored, and fewer
        // properties than field names make get throw.
        for (int i = 0; i < getDefinition().getFieldNames().size(); i++) {
            values.put(getDefinition().getFieldNames().get(i), listRecord.getProperties().get(i));
        }

        if (listRecord.getAnnotations() !=null)
        {
            fieldAttributes = new HashMap<String, StyleAttributes>();
            // Annotations are paired to field names by index. A null annotation still records the
            // field, with null attributes.
            for (int i = 0; i < listRecord.getAnnotations().size(); i++) {

                String field = getDefinition().getFieldNames().get(i);
                Annotations annot = listRecord.getAnnotations().get(i);
                if (annot!=null) {
                    fieldAttributes.put(field,new StyleAttributes(annot));
                }
                else{
                    fieldAttributes.put(field,null);
                }
            }
        }

        // Record-level attributes stay null when none are sent, and the merge helpers treat that
        // as no style.
        if(listRecord.getRecordAnnotation() != null){
            recordAttributes = new StyleAttributes(listRecord.getRecordAnnotation());
        }
    }


}
