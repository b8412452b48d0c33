/*
 * Builds an application window definition from a server JSON document, checking each key with has
 * before reading it. Nested objects go to their own parsers: the workbench list to the workbench
 * parser, both actions to WorkbenchInfo, and the vendor object to ValueCodec as a string list.
 * Only the initial action, the notifications action and the workbench list are kept in fields and
 * returned by getters.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.io.Serializable;
import java.util.List;

public class ApplicationWindowDef
	implements Serializable {
	/**
	 * Every key is optional, so a missing key just skips its setter and the matching getter
	 * returns null. A key that is present but holds the wrong JSON type makes the openjson getter
	 * throw.
	 */
	public ApplicationWindowDef(JSONObject document) {
		if (document.has("workbenches"))
			setWorkbenches(WorkbenchDef.WorkbenchParser.parseWorkbenchList(document.getJSONObject("workbenches")));

		if (document.has("initialAction"))
			setInitialAction(new WorkbenchInfo(document.getJSONObject("initialAction")));

		if (document.has("notificationsAction"))
			setNotificationsAction(new WorkbenchInfo(document.getJSONObject("notificationsAction")));

		if (document.has("applicationVendors"))
			setApplicationVendors(ValueCodec.decodeStringList(document.getJSONObject("applicationVendors")));

		if (document.has("windowTitle"))
			setWindowTitle(document.getString("windowTitle"));

		if (document.has("helpURL"))
			setHelpUrl(document.getString("helpURL"));

		if (document.has("logoURL"))
			setLogoUrl(document.getString("logoURL"));

		if (document.has("windowHeight"))
			setWindowHeight(document.getInt("windowHeight"));

		if (document.has("windowWidth"))
			this.setWindowWidth(document.getInt("windowWidth"));
	}

	public final WorkbenchInfo getInitialAction() {
		return m_initialAction;
	}

	public final WorkbenchInfo getNotificationsAction() {
		return m_notificationsAction;
	}

	/**
	 * Returns the same list object that was passed to setWorkbenches, so callers share it with
	 * this definition.
	 */
	public final List<WorkbenchDef> getWorkbenches() {
		return m_workbenches;
	}

	public void setWindowHeight(int pWindowHeight) {
	}

	public void setWindowWidth(int pWindowWidth) {
	}

	public final void setHelpUrl(String pHelpUrl) {
	}

	public final void setInitialAction(WorkbenchInfo pInitialAction) {
		m_initialAction = pInitialAction;
	}

	public final void setLogoUrl(String pLogoUrl) {
	}

	public final void setNotificationsAction(WorkbenchInfo pNotificationsAction) {
		m_notificationsAction = pNotificationsAction;
	}

	public final void setWorkbenches(final List<WorkbenchDef> pWorkbenches) {
		m_workbenches = pWorkbenches;
	}

	public void setWindowTitle(String pWindowTitle) {
	}

	public final void setApplicationVendors(List<String> pApplicationVendors) {
	}

	private WorkbenchInfo m_initialAction;
	private WorkbenchInfo m_notificationsAction;
	private List<WorkbenchDef> m_workbenches;
}
