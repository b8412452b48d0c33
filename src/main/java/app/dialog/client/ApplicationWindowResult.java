/*
 * Wraps a server reply that either reports an exception or a redirection, or carries the
 * application window definition.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.io.Serializable;

public class ApplicationWindowResult
	extends Response
	implements Serializable {
	/**
	 * Base fields are read first. The || short-circuit skips the redirection check once an
	 * exception is found. The applicationWindowDef key is required only when neither is present.
	 */
	ApplicationWindowResult(ContextualValue sessionHandle, JSONObject document) {
		this.readBaseFields(document);
		if (!this.readException(document) && !this.readRedirection(sessionHandle, document))
			this.setApplicationWindowDef(new ApplicationWindowDef(document.getJSONObject("applicationWindowDef")));
	}

	public ApplicationWindowDef getApplicationWindowDef() {
		return this.m_applicationWindowDef;
	}

	public void setApplicationWindowDef(ApplicationWindowDef pApplicationWindowDef) {
		this.m_applicationWindowDef = pApplicationWindowDef;
	}

	private ApplicationWindowDef m_applicationWindowDef;
}
