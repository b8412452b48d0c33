package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Client for the WorkbenchService remote calls.
 */
public class WorkbenchService extends ServiceBase {
	/**
	 * Single shared instance created eagerly; the constructor is private.
	 */
	private static final WorkbenchService instance = new WorkbenchService("WorkbenchService");

	private WorkbenchService(String name) {
		super(name);
	}

	/**
	 * @return the shared instance
	 */
	public static final WorkbenchService getInstance() {
		return instance;
	}

	/**
	 * Requests the application window definition.
	 */
	public ApplicationWindowResult getApplicationWindow(ContextualValue c) {
		RpcClient request = newRequest(c);
		request.setMethod("getApplicationWindowDef");

		// Parameters
		request.setParam("sessionHandle", c.getValue());

		// invoke the request
		JSONObject s = request.invoke();

		return new ApplicationWindowResult(c, s);
	}

	/**
	 * Requests the limited access workbench.
	 */
	public LimitedWorkbench getLimitedAccessWorkbench(ContextualValue c) {
		RpcClient request = newRequest(c);
		request.setMethod("getLimitedAccessWorkbench");

		// Parameters
		request.setParam("sessionHandle", c.getValue());

		// invoke the request
		JSONObject s = request.invoke();

		return new LimitedWorkbench(c, s);
	}

	/**
	 * Performs a launch action of a workbench.
	 */
	public ErrorRedirection launchAction(ContextualValue c, String workbenchId, String actionId) {
		RpcClient request = newRequest(c);
		request.setMethod("performLaunchAction");

		// Parameters
		request.setParam("sessionHandle", c.getValue());
		request.setParam("workbenchId", workbenchId);
		request.setParam("actionId", actionId);
		

		// invoke the request
		JSONObject s = request.invoke();

		
		return new ErrorRedirection(c, s);
	}

}
