/*
 * Stores one record's field values against its property definitions and converts to and from the
 * wire record type. Values come from one of three places: setValue, which rejects names absent
 * from the definitions; a merge of two records; or a wire record. A wire record's annotations
 * become per-field and record style attributes, matched by position. toRecord sends the values
 * back, leaving out binary-reference fields other than uploads.
 */
package app.core.base.data.model;

import com.github.openjson.JSONObject;
import app.dialog.client.Annotations;
import app.dialog.client.PropertyDef;
import app.dialog.client.TypedRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Field values keyed by property name; a null is stored as JSONObject.NULL so that hasValue
 * can tell an explicit null from an absent field. Merged and wire-built records are immutable.
 */
public class EditorRecord implements StyledRecord {

    /**
     * The merge and wire constructors set this flag, after which setValue, removeValue and setName
     * throw.
     */
    private boolean immutable = false;
    private Map<String, Object> values = new HashMap<String, Object>();
    private PropertyDefinitions definitions;
    private String name;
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

    public String getName() {
        return name;
    }

    public PropertyDefinitions getDefinitions() {
        return definitions;
    }

    public boolean hasValue(String property) {
        return values.containsKey(property);
    }

    private void assignDefinitions(PropertyDefinitions definitions) {
        this.definitions = definitions;
    }

    public void removeValue(String property) {
        if (immutable) {
            throw new RuntimeException("Editor record is immutable.");
        }
        values.remove(property);
    }

    public Object getValue(String property) {
        Object oRet = values.get(property);
        if (oRet==JSONObject.NULL) {
            oRet = null;
        }
        return oRet;
    }

    public void setValue(String property, Object val) {
        if (immutable) {
            throw new RuntimeException("Editor record is immutable.");
        }
        PropertyDef def = getDefinitions().getField(property);
        if (def==null) {
            throw new RuntimeException("Cannot set property "+property);
        }
        values.put(property, val == null ? JSONObject.NULL : val);
    }

    public void resetDefinitions(TypedRecord record) {
        assignDefinitions(new PropertyDefinitions(record));
    }

    private void setName(String name) {
        if (immutable) {
            throw new RuntimeException("Editor record is immutable.");
        }
        this.name = name;
    }

    public EditorRecord(PropertyDefinitions definitions,String name) {
        assignDefinitions(definitions);
        setName(name);
    }

    public EditorRecord(EditorRecord original, EditorRecord merge) {
        setName(original.getName());
        assignDefinitions(original.getDefinitions());
        // Every defined field of the original is copied, even unset ones, so the merged record
        // holds a value, possibly plain null, for each defined name.
        List<String> names = original.getDefinitions().getFieldNames();
        for (String name : names) {
            values.put(name, original.getValue(name));
        }
        fieldAttributes = original.getFieldAttributes();
        recordAttributes = original.getRecordAttributes();
        names = merge.getDefinitions().getFieldNames();
        // Only fields the merge record actually holds override the copy. For example, original
        // {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
        for (String name : names) {
            if (merge.hasValue(name)) {
                values.put(name, merge.getValue(name));
            }
        }

        immutable = true;
    }
    
    public EditorRecord(app.dialog.client.EditorRecord aProto, TypedRecord aRecord) {
        assignDefinitions(new PropertyDefinitions(aRecord));
        // Wire values are copied as delivered, without checking their names against the
        // definitions.
        for (int i = 0; i < aProto.getOriginalProperties().size(); i++) {
            values.put(aProto.getOriginalProperties().get(i).getName(), aProto.getOriginalProperties().get(i).getValue());
        }
        // The name is set before immutable is raised, because setName throws once the record is
        // immutable.
        setName(aProto.getObjectId());
        immutable = true;

        if (aProto.getPropertyAnnotations()!=null)
        {

            fieldAttributes = new HashMap<String, StyleAttributes>();
            for (int i=0;i<aProto.getPropertyAnnotations().size();i++) {

                // The i-th annotation is assigned to the i-th defined field name. Annotation order
                // must follow definition order, and the list may not be longer than the field
                // names.
                String field = getDefinitions().getFieldNames().get(i);
                Annotations annot = aProto.getPropertyAnnotations().get(i);
                if (annot!=null) {
                    fieldAttributes.put(field,new StyleAttributes(annot));
                }
                else{
                    fieldAttributes.put(field,null);
                }
            }
        }

        if(aProto.getRecordAnnotation() != null){
            recordAttributes = new StyleAttributes(aProto.getRecordAnnotation());
        }

    }

    public app.dialog.client.EditorRecord toRecord() {
        app.dialog.client.EditorRecord ed = new app.dialog.client.EditorRecord(getName());
        Set<String> keys = values.keySet();
        for (String key : keys) {
            PropertyDef field = getDefinitions().getField(key);
            // Binary-reference fields are sent only when they match the upload data dictionary
            // key; all other fields pass.
            boolean isUpload = field.isBinaryRef() && field.matchesDataDictionaryKey(FieldTypes.UPLOAD_FILE_TYPE);
            if(field.isBinaryRef() && !isUpload)
                    continue;
            Object fv = values.get(key);
            // Merged records can hold plain null, which is turned back into the sentinel before it
            // is set on the wire record.
            if (fv == null) {
                fv = JSONObject.NULL;
            }
            ed.setProperty(key, fv);
        }
        return ed;
    }

}
