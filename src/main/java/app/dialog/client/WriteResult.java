/*
 * Parses the reply to a write. When the reply has neither an exception nor a redirection, the
 * editor record and its definition are each read only if their key is present. Either getter can
 * therefore return null even on success.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class WriteResult extends PropertyResponse {
    private EditorRecord editorRecord;
    private TypedRecord editorRecordDef;

    WriteResult(final ContextualValue context, final JSONObject cache) {
        super(cache);
        // Short-circuit evaluation means readRedirection runs only after readException has
        // returned false.
        if (!this.readException(cache) && !this.readRedirection(context, cache)) {
            if (cache.has("editorRecord")) {
                this.setEditorRecord(new EditorRecord(cache.getJSONObject("editorRecord")));
            }
            if (cache.has("editorRecordDef")) {
                this.setEditorRecordDef(new TypedRecord(cache.getJSONObject("editorRecordDef")));
            }
        }
    }

    public final EditorRecord getEditorRecord() {
        return this.editorRecord;
    }

    public final TypedRecord getEditorRecordDef() {
        return this.editorRecordDef;
    }

    public final boolean hasMessage() {
        return getValue() instanceof String;
    }

    public final String getMessage() {
        return (String) getValue();
    }

    private void setEditorRecord(final EditorRecord editorRecord) {
        this.editorRecord = editorRecord;
    }

    private void setEditorRecordDef(final TypedRecord editorRecordDef) {
        this.editorRecordDef = editorRecordDef;
    }
}
