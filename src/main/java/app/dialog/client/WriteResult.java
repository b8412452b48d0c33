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
            if (cache.hasKey("editorRecord")) {
                this.setEditorRecord(new EditorRecord(cache.getStore("editorRecord")));
            }
            if (cache.hasKey("editorRecordDef")) {
                this.setEditorRecordDef(new TypedRecord(cache.getStore("editorRecordDef")));
            }
        }
    }

    public final EditorRecord getEditorRecord() {
        return this.editorRecord;
    }

    public final TypedRecord getEditorRecordDef() {
        return this.editorRecordDef;
    }

    private void setEditorRecord(final EditorRecord editorRecord) {
        this.editorRecord = editorRecord;
    }

    private void setEditorRecordDef(final TypedRecord editorRecordDef) {
        this.editorRecordDef = editorRecordDef;
    }
}
