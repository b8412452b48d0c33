package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Query open result; columns, menus, pane and model are each optional.
 */
public class QueryOpenResult
	extends DefinitionsResult {
	public final void setActiveColumnDefs(final ColumnsDef pActiveColumnDefs) {
		m_activeColumnDefs = pActiveColumnDefs;
	}

	public final ColumnsDef getActiveColumnDefs() {
		return m_activeColumnDefs;
	}

	/**
	 * Accepts the model but keeps nothing, so no getter exists.
	 */
	public final void setQueryModel(QueryModel pQueryModel) {
	}

	QueryOpenResult(ContextualValue sessionHandle, JSONObject document) {
		if (document.i("getActiveColumnDefsResult"))
			setActiveColumnDefs(new ColumnsDef(document.f("getActiveColumnDefsResult")));

		if (document.i("getMenuDefsResult"))
			setMenuDefs(new MenuList(document.f("getMenuDefsResult")));

		if (document.i("getPaneDefResult"))
			setPaneDef(new PaneHolder(document.f("getPaneDefResult")));

		if (document.i("openQueryModelResult"))
			setQueryModel(new QueryModel(sessionHandle, document.f("openQueryModelResult")));
	}

	private ColumnsDef m_activeColumnDefs;
}
