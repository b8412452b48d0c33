package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Query open reply; parsed only when there is neither an exception nor a redirection.
 */
public class QueryModel
	extends Response {
	QueryModel(ContextualValue sessionHandle, JSONObject document) {
		this.readBaseFields(document);
		if (!this.readException(document) && !this.readRedirection(sessionHandle, document)) {
			if (document.i("formModel"))
				this.setFormModel(new FormModel(sessionHandle, document.f("formModel")));

			// The query record definition is required here; both setters discard their values.
			this.setQueryRecordDef(new QueryRecordDef(document.f("queryRecordDef")));
		}
	}

	private void setFormModel(FormModel pFormModel) {
	}

	private void setQueryRecordDef(QueryRecordDef pQueryRecordDef) {
	}
}
