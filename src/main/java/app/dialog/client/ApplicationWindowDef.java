package app.dialog.client;

import com.github.openjson.JSONObject;
import java.io.Serializable;
import java.util.List;

/**
 * Application window settings; every entry is optional, and missing ones stay null or are skipped.
 */
public class ApplicationWindowDef
	implements Serializable {
	public ApplicationWindowDef(JSONObject document) {
		if (document.i("workbenches"))
			setWorkbenches(WorkbenchDef.WorkbenchParser.parseWorkbenchList(document.f("workbenches")));

		if (document.i("initialAction"))
			setInitialAction(new WorkbenchInfo(document.f("initialAction")));

		if (document.i("notificationsAction"))
			setNotificationsAction(new WorkbenchInfo(document.f("notificationsAction")));

		// Vendors, title, URLs and sizes are parsed but their setters store nothing.
		if (document.i("applicationVendors"))
			setApplicationVendors(ValueCodec.decodeStringList(document.f("applicationVendors")));

		if (document.i("windowTitle"))
			setWindowTitle(document.h("windowTitle"));

		if (document.i("helpURL"))
			setHelpUrl(document.h("helpURL"));

		if (document.i("logoURL"))
			setLogoUrl(document.h("logoURL"));

		// Sizes are read as integers.
		if (document.i("windowHeight"))
			setWindowHeight(document.d("windowHeight"));

		if (document.i("windowWidth"))
			this.setWindowWidth(document.d("windowWidth"));
	}

	public final WorkbenchInfo getInitialAction() {
		return m_initialAction;
	}

	public final WorkbenchInfo getNotificationsAction() {
		return m_notificationsAction;
	}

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
