/*
 * Parses one form component from JSON: label, pane id and title are optional, while redirection is
 * required and built with the session handle.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class FormModelComponent {
	FormModelComponent(ContextualValue sessionHandle, JSONObject document) {
		if (document.has("label"))
			setLabel(document.getString("label"));

		if (document.has("paneId"))
			setPaneId(new PaneId(document.getString("paneId")));

		// This is parsed unconditionally, so a document without redirection makes getJSONObject
		// throw. getTitle returns null when title is absent.
		setRedirection(new DialogRedirection(sessionHandle, document.getJSONObject("redirection")));
		if (document.has("title"))
			setTitle(document.getString("title"));
	}

	public final DialogRedirection getRedirection() {
		return this.m_redirection;
	}

	public final String getTitle() {
		return this.m_title;
	}

	public final void setLabel(String pLabel) {
	}

	public final void setPaneId(PaneId pPaneID) {
	}

	public final void setRedirection(DialogRedirection pRedirection) {
		this.m_redirection = pRedirection;
	}

	public final void setTitle(String pTitle) {
		this.m_title = pTitle;
	}

	private DialogRedirection m_redirection;
	private String m_title;
}
