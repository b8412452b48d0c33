/*
 * Keeps an editable record together with a second record of pending edits. A field's edit is kept
 * only while it differs from the record's value. setEditedValue adds or drops edits, isEdited
 * compares the two records, and mergeEdits installs a merged record and then replays the pending
 * edits against it. setRecord must run before any method that reads the record's definitions, and
 * each call starts an empty edit record.
 */
package app.core.base.data.model;

import app.core.ObjectComparator;
import app.dialog.client.DialogHandle;
import app.dialog.client.DialogRedirection;
import app.dialog.client.TypedRecord;

import java.util.List;

public class EditorContext extends RecordBase {

    /**
     * Walks the record's field definitions in order and returns true at the first field whose type
     * string is exactly GEO_FIX.
     */
    public boolean hasGeoFixField(){
        List<String> keys = getRecord().getDefinitions().getFieldNames();
        for(int i=0; i < keys.size(); i++){
            if(getRecord().getDefinitions().getField(keys.get(i)).getType().equals("GEO_FIX")){
                return true;
            }
        }

        return false;
    }

    private EditorRecord record;
    public EditorRecord getRecord() {
        return record;
    }

    private EditorRecord edits;
    public EditorRecord getEdits() {
        return edits;
    }

    public void resetEdits() {
        edits = new EditorRecord(getRecord().getDefinitions(), getRecord().getName());
    }

    /**
     * An edit equal to the record's current value is removed instead of stored, so setting a field
     * back to its record value clears its edit. For example, with record value 'a', setting 'a'
     * drops the entry and setting 'b' stores 'b'. A null record is compared as null.
     */
    public void setEditedValue(String property,Object value) {
        if (ObjectComparator.areEqual(record == null ? null : getRecord().getValue(property), value)) {
            if (edits != null) {           
                edits.removeValue(property);
            }
        }
        else {
            if (edits == null) {
                edits = new EditorRecord(getRecord().getDefinitions(), getRecord().getName());
                
            }
            edits.setValue(property, value);
        }
    }

    public void mergeEdits(EditorRecord otherRecord,boolean overwriteEdits) {
        // The old edits are captured first because setRecord below replaces them with an empty
        // record.
        EditorRecord other = getEdits();
        setRecord(new EditorRecord(record,otherRecord));
        if (other!=null) { // we need to apply any pending edits
            List<String> names = other.getDefinitions().getFieldNames();
            for (String name : names) {
                EditorRecord rec = other;
                if (rec.hasValue(name)) {
                    // Replaying through setEditedValue drops any edit that now equals the merged
                    // value.
                    setEditedValue(name, rec.getValue(name));
                }
            }
        }
        // With overwriteEdits, a pending edit of 'x' is removed whenever the incoming record holds
        // any value for 'x'.
        if (overwriteEdits && edits!=null) { // we need to drop any edits that
            // were overwritten from the incoming model

            List<String> names = otherRecord.getDefinitions().getFieldNames();
            for (String name : names) {
                if (otherRecord.hasValue(name)) {
                    edits.removeValue(name);
                }
            }
        }
    }

    public boolean isEdited(String propertyName) {
        boolean oRet = true;
        Object rec=null,ed=null;
        if (edits!=null) {
            ed = getEdits().getValue(propertyName);
        }
        if (record!=null) {
            rec = getRecord().getValue(propertyName);
        }
        // A field is not edited when it has no edit entry or both sides are null. An explicit null
        // edit over a non-null value counts as edited.
        if (edits==null || !edits.hasValue(propertyName) ||
                (ed==null && rec==null)) {
            oRet = false; // not edited
        }
        else {
            if (ed==null && rec!=null) {
                oRet=true;
            }
            else {
                oRet = !ObjectComparator.areEqual(rec,ed);// compare
                // values
            }
        }
        return oRet;
    }

    public void setDefinitions(TypedRecord records) {
        getRecord().resetDefinitions(records);
    }

    public void setRecord(EditorRecord record) {
        this.record = record;
        edits = new EditorRecord(record.getDefinitions(), record.getName());
    }

    public EditorContext(DialogHandle source) {
        super(source);
    }

    public EditorContext(DialogRedirection dr) {
        super(dr);
    }

    @Override
    public boolean isEditable() {
        return true;
    }


}
