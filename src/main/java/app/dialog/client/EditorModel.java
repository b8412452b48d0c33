/*
 * Parses the reply to opening an editor. An exception or redirection reply stops parsing;
 * otherwise the editor record definition is read and an optional form model is built.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class EditorModel
	extends Response {
	/**
	 * editorRecordDef is required once no exception or redirection is present. The form model gets
	 * the session handle so its components build redirections bound to that same session.
	 */
	EditorModel(ContextualValue sessionHandle, JSONObject document) {
		this.readBaseFields(document);
		if (!this.readException(document) && !this.readRedirection(sessionHandle, document)) {
			this.setEditorRecordDef(new TypedRecord(document.getJSONObject("editorRecordDef")));
			if (document.has("formModel"))
				this.setFormModel(new FormModel(sessionHandle, document.getJSONObject("formModel")));
		}
	}

	private void setEditorRecordDef(TypedRecord pEditorRecordDef) {
		this.m_editorRecordDef = pEditorRecordDef;
	}

	public final TypedRecord getEditorRecordDef() {
		return this.m_editorRecordDef;
	}

	public final FormModel getFormModel() {
		return this.m_formModel;
	}

	private void setFormModel(FormModel pFormModel) {
		this.m_formModel = pFormModel;
	}

	private TypedRecord m_editorRecordDef;
	private FormModel m_formModel;
}
