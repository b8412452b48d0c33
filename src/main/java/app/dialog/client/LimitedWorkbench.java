package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Response holding the limited access workbench definition.
 */
public class LimitedWorkbench extends Response {
	private WorkbenchDef workbench;

	/**
	 * Base fields are read first; an exception or redirection ends construction, leaving workbench
	 * null.
	 */
	LimitedWorkbench(ContextualValue c, JSONObject s) {
		readBaseFields(s);
		if (this.readException(s))
			return;

		else if (readRedirection(c, s))
			return;

		else {
			setWorkbench(new WorkbenchDef(s.getJSONObject("workbench")));
		}
	}

	/**
	 * Sets the workbench value for this LimitedWorkbench.
	 * 
	 * @param workbench
	 * 
	 */
	public final void setWorkbench(WorkbenchDef workbench) {
		this.workbench = workbench;
	}

	/**
	 * Gets the workbench value for this LimitedWorkbench.
	 * 
	 * @return workbench
	 * 
	 */
	public final WorkbenchDef getWorkbench() {
		return workbench;
	}

}
