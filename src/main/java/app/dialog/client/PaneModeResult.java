/*
 * Reads a pane-mode reply: the superclass parses the common fields, and only when readException
 * finds no exception is the editorRecordDef sub-store wrapped in a TypedRecord.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class PaneModeResult extends PropertyResponse {
    private TypedRecord editorRecordDef;

    public PaneModeResult(final JSONObject cache) {
        super(cache);
        if (!this.readException(cache)) {
            this.setEditorRecordDef(new TypedRecord(cache.getJSONObject("editorRecordDef")));
        }
    }

    public final void setEditorRecordDef(final TypedRecord editorRecordDef) {
        this.editorRecordDef = editorRecordDef;
    }

    public final TypedRecord getEditorRecordDef() {
        return this.editorRecordDef;
    }
}
