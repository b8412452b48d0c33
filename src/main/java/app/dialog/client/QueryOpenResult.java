/*
 * Collects the parts of a combined query-open reply: active column definitions, menus, pane
 * definition and query model, each parsed only when its key is present.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class QueryOpenResult
	extends DefinitionsResult {
	public final void setActiveColumnDefs(final ColumnsDef pActiveColumnDefs) {
		m_activeColumnDefs = pActiveColumnDefs;
	}

	public final ColumnsDef getActiveColumnDefs() {
		return m_activeColumnDefs;
	}

	public final void setQueryModel(QueryModel pQueryModel) {
	}

	/**
	 * Adds column definitions to the inherited menu and pane slots. getActiveColumnDefs returns
	 * null when getActiveColumnDefsResult is absent.
	 */
	QueryOpenResult(ContextualValue sessionHandle, JSONObject document) {
		if (document.has("getActiveColumnDefsResult"))
			setActiveColumnDefs(new ColumnsDef(document.getJSONObject("getActiveColumnDefsResult")));

		if (document.has("getMenuDefsResult"))
			setMenuDefs(new MenuList(document.getJSONObject("getMenuDefsResult")));

		if (document.has("getPaneDefResult"))
			setPaneDef(new PaneHolder(document.getJSONObject("getPaneDefResult")));

		if (document.has("openQueryModelResult"))
			setQueryModel(new QueryModel(sessionHandle, document.getJSONObject("openQueryModelResult")));
	}

	private ColumnsDef m_activeColumnDefs;
}
