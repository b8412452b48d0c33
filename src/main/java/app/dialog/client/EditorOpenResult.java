package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Result of an editor open that bundled menus, pane and model; each part is set only if present.
 */
public class EditorOpenResult
	extends DefinitionsResult {
	private EditorModel editorModel;

	/**
	 * Missing sections leave their fields null.
	 */
	EditorOpenResult(ContextualValue session, JSONObject document) {
		if (document.i("getMenuDefsResult"))
			setMenuDefs(new MenuList(document.f("getMenuDefsResult")));

		if (document.i("getPaneDefResult"))
			setPaneDef(new PaneHolder(document.f("getPaneDefResult")));

		if (document.i("openEditorModelResult"))
			setEditorModel(new EditorModel(session, document.f("openEditorModelResult")));
	}

	public final void setEditorModel(final EditorModel pEditorModel) {
		editorModel = pEditorModel;
	}

	public final EditorModel getEditorModel() {
		return editorModel;
	}
}
