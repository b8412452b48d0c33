package app.dialog.client;

import com.github.openjson.JSONObject;

/*
    EditorRecordChange
    A simple container for the result of a setProperty call that resulted in a change of values for the
    editorRecordChild of an editorState subclass
 */
public class EditorRecordChange extends PropertyResponse {
    private EditorRecord editorRecord;
    private TypedRecord editorRecordDef;

    /**
     * The super call reads base fields and dialog properties before the exception and redirection
     * checks run.
     */
    EditorRecordChange(ContextualValue sessionHandle, JSONObject localStore) {
        super(localStore);
        // Check for the existence of exception or redirection
        if (!readException(localStore) && !readRedirection(sessionHandle, localStore)) {
            // Read the changed editor record
            setEditorRecord(new EditorRecord(localStore.getJSONObject("editorRecord")));

            // Read the editor record def
            setEditorRecordDef(new TypedRecord(localStore.getJSONObject("editorRecordDef")));
        }
    }

    private void setEditorRecord(EditorRecord editorRecord) {
        this.editorRecord = editorRecord;
    }

    public final EditorRecord getEditorRecord() {
        return editorRecord;
    }

    public final TypedRecord getEditorRecordDef() {
        return editorRecordDef;
    }

    private void setEditorRecordDef(TypedRecord editorRecordDef) {
        this.editorRecordDef = editorRecordDef;
    }
}
