/*
 * Collects the parts of a combined editor-open reply, parsing each of the three sub-results only
 * when its key is present.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class EditorOpenResult
	extends DefinitionsResult {
	private EditorModel editorModel;

	/**
	 * A sub-result whose key is missing stays null, so getEditorModel, getMenuDefs and getPaneDef
	 * can each return null.
	 */
	EditorOpenResult(ContextualValue session, JSONObject document) {
		if (document.has("getMenuDefsResult"))
			setMenuDefs(new MenuList(document.getJSONObject("getMenuDefsResult")));

		if (document.has("getPaneDefResult"))
			setPaneDef(new PaneHolder(document.getJSONObject("getPaneDefResult")));

		if (document.has("openEditorModelResult"))
			setEditorModel(new EditorModel(session, document.getJSONObject("openEditorModelResult")));
	}

	public final void setEditorModel(final EditorModel pEditorModel) {
		editorModel = pEditorModel;
	}

	public final EditorModel getEditorModel() {
		return editorModel;
	}
}
