/*
 * Parses the reply to opening a query. An exception or redirection reply stops parsing; otherwise
 * an optional form model and the required queryRecordDef are built.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class QueryModel
	extends Response {
	QueryModel(ContextualValue sessionHandle, JSONObject document) {
		this.readBaseFields(document);
		if (!this.readException(document) && !this.readRedirection(sessionHandle, document)) {
			if (document.has("formModel"))
				this.setFormModel(new FormModel(sessionHandle, document.getJSONObject("formModel")));

			this.setQueryRecordDef(new QueryRecordDef(document.getJSONObject("queryRecordDef")));
		}
	}

	private void setFormModel(FormModel pFormModel) {
	}

	private void setQueryRecordDef(QueryRecordDef pQueryRecordDef) {
	}
}
