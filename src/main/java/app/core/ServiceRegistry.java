/*
 * An eagerly created singleton that hands out the client service singletons. The getter names
 * differ from the types they return; for example, getRecordService returns the SessionService that
 * the application object uses for sessions, password changes and properties.
 */
package app.core;

import app.dialog.client.AuthService;
import app.dialog.client.EditorService;
import app.dialog.client.QueryService;
import app.dialog.client.SessionService;
import app.dialog.client.WorkbenchService;

public class ServiceRegistry {

	static private ServiceRegistry instance = new ServiceRegistry();
	
	static public final ServiceRegistry getInstance() {
		return instance;
	}
	
	public EditorService getSessionService() {
		return EditorService.getInstance(); 
	}

	public AuthService getDocumentService() {
		return AuthService.getInstance();
	}

	public QueryService getUserService() {
		return QueryService.getInstance(); 
	}

	public SessionService getRecordService() {
		return SessionService.getInstance();
	}

	public WorkbenchService getDeviceService() {
		return WorkbenchService.getInstance(); 
	}
	

}
