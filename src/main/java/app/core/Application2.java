/*
 * Keeps one process-wide client object that logs in, creates limited-access server sessions, reads
 * tenant settings and tracks open dialogs. The constructor registers the single instance, which
 * getInstance returns and the static reset clears. setHostConfig must be called before login,
 * loadSession or any tenant lookup. Login stores the server URL and session name from its
 * redirection. applyLimitedAccess then stores the session context and loads the tenant's
 * "name:value" settings, which the getters parse. Dialogs are pushed by title when shown and
 * popped in onDialogClosed, which reopens the one beneath or shuts down. Per-session data lives in
 * a lazily created SessionState.
 */
package app.core;

import app.controller.Controller;
import app.controller.DialogController;
import app.dialog.client.AuthService;
import app.dialog.client.Challenge;
import app.dialog.client.ChallengeResponse;
import app.dialog.client.ContextualValue;
import app.dialog.client.DialogHandle;
import app.dialog.client.DialogRedirection;
import app.dialog.client.ErrorMessage;
import app.dialog.client.LinkedDef;
import app.dialog.client.LoginResponse;
import app.dialog.client.PaneId;
import app.dialog.client.ProfileLocation;
import app.dialog.client.Response;
import app.dialog.client.RpcClient;
import app.dialog.client.ServerRedirectResponse;
import app.dialog.client.SessionPropertyResult;
import app.dialog.client.TenantAssignmentResult;
import app.dialog.client.WorkbenchInfo;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import lombok.SneakyThrows;

public class Application2 {

	/**
	 * Picks where branding JSON is read from: session reads the server-supplied tenant settings,
	 * and preference reads values stored on the device for a tenant ID.
	 */
	public static enum BrandingScope {preference, session}

	/**
	 * Set by the constructor and cleared only by the static reset; constructing a second object
	 * while this is set throws.
	 */
	private static Application2 instance = null;

	private List<String> deviceProperties;
	private Controller currentDialog;
	private HostConfig hostConfig;
	private boolean running;
	private String resolvedTenantId;
	private Application2.SessionState sessionState;
	/**
	 * Tenant ID that resolvedTenantId was last computed for; starting as "" makes the first lookup
	 * for any other tenant ID trigger a resolution.
	 */
	private String lastTenantId = "";
	private String clientVersion;
	/**
	 * Raw "name:value" entries loaded by loadTenantProperties; while null, every setting getter
	 * returns its default.
	 */
	private List<String> tenantSettings;
	private ErrorHandler errorHandler;
	/**
	 * Set by markExpired and cleared at the start of each login.
	 */
	private boolean expired;
	private DialogService context;
	private String serverVersion;

	/**
	 * Throws if an instance already exists, so the static reset must run before building a
	 * replacement.
	 */
	public Application2(DialogService context, ErrorHandler errorHandler, String clientVersion) {
		running = true;
		if (instance != null) throw new RuntimeException("Application instance already set");
		instance = this;
		setContext(context);
		this.clientVersion = clientVersion;
		this.errorHandler = errorHandler;
	}

	/**
	 * The title serves as both the stack entry and the map key, so two dialogs with the same title
	 * share one map slot.
	 */
	public void addDialog(Controller dialog) {
		pushDialogId(dialog.getTitle());
		putDialog(dialog.getTitle(), dialog);
	}

	/**
	 * Acts only when the response carries a session. The context must be stored first, because
	 * loadTenantProperties sends its requests with it.
	 */
	public void applyLimitedAccess(LoginResponse response) {
		if (response.getSession() != null) {
			setSessionContext(response.getSession());
			setTenantUrl(response.getUserName());
			setServerVersion(response.getServerVersion());
			// The session ID is taken from the change-password message field of the response, as
			// the code reads it.
			setSessionId(response.getChangePasswordMessage());
			loadTenantProperties();
		}
	}

	/**
	 * Launches the workbench action in the current session and lets the current dialog handle the
	 * response, so currentDialog must be set. Any non-no-op redirection then opens the target
	 * dialog, whose model is marked modified.
	 */
	public void applyUpdate(WorkbenchInfo info) throws ServerException {
		Response response = ServiceRegistry.getInstance().getDeviceService().
				launchAction(getSessionContext(), info.getWorkbenchId(), info.getId());
		getCurrentDialog().handleResponse(response);
		if (!response.getRedirection().isNoopRedirection()) {
			DialogController created = createDialog(response.getRedirection());
			if (created != null) {
				created.getModel().setModified(true);
			}
		}
	}

	/**
	 * Same launch, but the given dialog handles the response. createDialog returns null without
	 * opening anything for a no-op redirection.
	 */
	public void applyUpdateTo(Controller dialog, WorkbenchInfo info) throws ServerException {
		Response response = ServiceRegistry.getInstance().getDeviceService().
				launchAction(getSessionContext(), info.getWorkbenchId(), info.getId());
		dialog.handleResponse(response);
		createDialog(response.getRedirection());
	}

	/**
	 * The state object is created on demand, so this never fails for lack of one, but the context
	 * is null before a session is applied or after closeSession.
	 */
	public ContextualValue getSessionContext() {
		return getSessionState().getSessionContext();
	}

	private void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	private void setSessionId(String sessionId) {
		getSessionState().setSessionId(sessionId);
	}

	public String getServerVersion() {
		return serverVersion;
	}
		
	/**
	 * Defaults to true when the tenant has no such setting.
	 */
	public boolean isThirdPartyAppsEnabled() {
		return getBooleanSetting("useThirdPartyApps", true); 
	}
	
	public void setDeviceProperties(List<String> deviceProperties) {
		this.deviceProperties = deviceProperties;
	}

	/**
	 * Throws an unchecked exception when the tenant setting turns third-party apps off.
	 */
	public void requireThirdPartyApps() {
		if (!isThirdPartyAppsEnabled()) throw new RuntimeException(
				"Your configuration prevents you from running third party applications, which are necessary to perform this action.");
	}

	public boolean isThirdPartyAppsAvailable() {
		return isThirdPartyAppsEnabled();
	}

	public boolean isPasswordSaved() {
		return getBooleanSetting("savePassword", Boolean.TRUE); 
	}
	
	public String getTenantUrl() {
		return getSessionState().getTenantUrl();
	}

	/**
	 * Needs hostConfig to be set, since getTenantId returns null otherwise and startsWith is
	 * called on it.
	 */
	public boolean isSpecialTenant() {
		return getTenantId().startsWith("exampleco");
	}
	
	/**
	 * The value goes through Integer.parseInt, so a non-numeric setting throws
	 * NumberFormatException instead of falling back to 60.
	 */
	public Integer getClientTimeoutMinutes() {
		return getIntegerSetting("clientTimeoutMinutes", 60);
	}
	
	public String getCrittercismId() {
		return getTenantSetting("crittercismIdAndroid", (String)null);
	}
	
	public String getCurrencySymbol() {
		return getTenantSetting("currencySymbol", (String)null);
	}	
	
	public boolean isJailbreakForbidden() {
		return getBooleanSetting("forbidJailbrokenDevices", Boolean.FALSE);
	}

	public boolean isStrictListBinding() {
		return getBooleanSetting("strictListBinding", Boolean.FALSE);
	}

	public boolean usesFirstRowForHeader() {
		return getBooleanSetting("useFirstRowForHeader", Boolean.FALSE);
	}

	/**
	 * Without the setting, the URL is a fixed assets host followed by the tenant ID and "/gml/";
	 * for tenant "t1" the path ends in "/t1/gml/".
	 */
	public String getGmlAssetsUrl() {
		String assetsUrl = getTenantSetting("GMLAssetsURL", (String)null);
		if (assetsUrl == null) {
			return "http://assets.example/" + getTenantId() + "/gml/";
		} else {
			return assetsUrl;
		}
	}
	
	public String getImageServiceUrl() {
		return getTenantSetting("imageServiceURL", (String)null);
	}
	
	public String getSessionId() {
		return getSessionState().getSessionId();
	}
	public boolean isThirdPartyAppsDisabled() {
		return !isThirdPartyAppsEnabled();
	}

	public String getGmlDefaults() {
		return getTenantSetting("GMLDefaults", (String)null);
	}
	
	/**
	 * Removes the dialog from the map, then pops the top stack entry whatever id was passed, so
	 * the closed dialog is expected to be on top. If the stack was already empty, the session is
	 * cleared and the context shuts down.
	 */
	public void onDialogClosed(String id) {
		// return to the top of the stack
		// if there are no other dialogs, we shutdown the application
		SessionState ss = getSessionState();
		removeDialog(id);
		if (!ss.getDialogStack().isEmpty()) {
			ss.popDialogId();
		} else {
			clearSession();
			getContext().shutdown();
		}

        // ss still refers to the old state object; after clearSession its stack was emptied by
        // reset, so that path reaches resetState.
        if (isEnabled()) {
            if (ss.getDialogStack().isEmpty()) {
            	getContext().resetState();
			} else {
				String dialogId = ss.peekDialogId();
				Controller dialog = getDialog(dialogId);
				try {
					// For a dialog already shown, openDialog only calls display again. Failures go
					// to the error handler rather than out of this method.
					openDialog(dialog);
				} catch (Throwable cause) {
					getErrorHandler().handleException(cause);
				}
			}
		}
	}
	
	/**
	 * Only the exact, case-sensitive text "true" gives true, so "TRUE" or "yes" give false. A
	 * missing setting gives the default.
	 */
	private Boolean getBooleanSetting(String settingKey, Boolean defaultVal) {
		String setting = getTenantSetting(settingKey, null);
		return setting != null ? Boolean.valueOf(setting.equals("true")) : defaultVal;
	}
	
	private Integer getIntegerSetting(String settingKey, Integer defaultVal) {
		String setting = getTenantSetting(settingKey, null);
		return setting != null ? Integer.valueOf(Integer.parseInt(setting)) : defaultVal;
	}
	
	/**
	 * Requires setHostConfig to have been called first.
	 */
	public void updateHostConfig(String userId, String password) {
		hostConfig.setUserId(userId);
		hostConfig.setPassword(password);
	}
	
	/**
	 * Sends the temporary credentials and challenge answers under the current session context, so
	 * a session must already exist.
	 */
	public ChallengeResponse openLimitedView(String tmpUserId, String tmpPassword, List<Challenge> challenges) {
		ChallengeResponse response = 
			ServiceRegistry.getInstance().getRecordService().changePasswordWithChallenge(
				getSessionContext(), tmpUserId, tmpPassword, challenges, clientVersion);
		return response;
	}
	
	/**
	 * Returns null for a null or blank string and after a parse failure, which is only printed.
	 * Removing CR LF pairs and then doubling every backslash makes backslashes literal, so the
	 * text C:\x parses back to the string C:\x.
	 */
	public JSONObject parseBrandingJson(String userId, BrandingScope scope) {
        String json = getBrandingJson(userId, scope);
		JSONObject node = null;
		if( json != null && json.trim().length() !=0 )
		{
			try
			{
                json = json.replaceAll("\\r\\n", "");
                json = json.replace("\\","\\\\");

                node = new JSONObject(json);
			}
			catch (JSONException ex) {
                ex.printStackTrace();
            }
		}
		return node;
	}

	/**
	 * Cleans the text the same way as parseBrandingJson. On a parse failure it returns null at
	 * once and shows the error from a separate thread.
	 */
	public JSONObject loadBranding(String userId, BrandingScope scope) {
        final String json = getBrandingLoginJson(userId, scope);
		JSONObject node = null;
		if( json != null && json.trim().length() !=0 )
		{
			try
			{
                String t = json.replaceAll("\\r\\n", "");
                t = t.replace("\\","\\\\");

                node = new JSONObject(t);
			} catch (final JSONException storeException) {
                Runnable r = new Runnable() {
                    public void run() {
                    try {
                        // Waits five seconds before showing the error; an interrupted sleep is
                        // ignored and the error still shows.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }

                    DialogHelper.showTitledError("Branding Error", storeException);
                    }
                };
                new Thread(r).start();

            }
		}
		return node;
	}
	
	public DialogService getContext() {
		return context;
	}

	public String getServerUrl() {
		return getSessionState().getServerUrl();
	}

	public String getTenantId() {
		// Null when no host configuration has been set.
		return hostConfig == null ? null : hostConfig.getTenantId();
	}
	
	/**
	 * Re-resolves only when the configured tenant ID has changed since the last call, so repeated
	 * calls for one tenant make a single host request.
	 */
	public String getResolvedTenantId() {
		if (!lastTenantId.equals(getTenantId())) {
			lastTenantId = getTenantId();
			resolveTenantId();
		}
		return resolvedTenantId;
	}
	public List<String> getDeviceProperties() {
		return deviceProperties;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
	public boolean isEnabled() {
		return running;
	}

	private List<String> getTenantSettings() {
		return tenantSettings;
	}
	
	public boolean isExpired() {
		return expired;
	}
	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * Uses the server URL and session name that login stored from its redirection, so login must
	 * have succeeded with one.
	 */
	public LoginResponse openDefaultDialog() {
		String sessionName = getSessionName();
		LoginResponse response = 
				ServiceRegistry.getInstance().getRecordService().createSession(
						getServerUrl(), "LIMITED_ACCESS", sessionName, null, clientVersion);
		applyLimitedAccess(response);
		return response;
	}

	/**
	 * Per-session data, created by getSessionState and discarded by clearSession. The map methods
	 * are synchronized on this object, and the stack is a java.util.Stack, whose methods are
	 * synchronized on itself.
	 */
	private static class SessionState {
		private String sessionId;
		private String sessionName;
		private String serverUrl;
		private ContextualValue sessionContext;
		private String tenantUrl;
		/**
		 * Dialog titles, with the top naming the dialog to reopen when the one above it closes.
		 */
		private Stack dialogStack;
		private Hashtable<String, Controller> dialogs;
		
		public SessionState() {
			super();
			dialogStack = new Stack();
			dialogs = new Hashtable<String, Controller>();
		}

		
		private ContextualValue getSessionContext() {
			return sessionContext;
		}

		private String getTenantUrl() {
			return tenantUrl;
		}

		private String peekDialogId() {
			 return (String) getDialogStack().peek();
		}

		private String popDialogId() {
			 return (String) getDialogStack().pop();
		}

		/**
		 * Clears everything except sessionId, which survives until the object itself is dropped.
		 */
		private synchronized void reset() {
			clearDialogStack();
			sessionName = null;
			dialogs.clear();
			serverUrl = null;
			sessionContext = null;
			tenantUrl =  null;
		}
		
		/**
		 * Copies the values under the lock so callers can loop without holding it. The order
		 * follows Hashtable enumeration, not the order dialogs were opened.
		 */
		private synchronized Controller[] getDialogs() {
			Enumeration<Controller> items = dialogs.elements();
			Controller[] c = new Controller[dialogs.size()];
			for (int i = 0; i <  c.length; i++) {
				c[i] = items.nextElement(); 
			}
			return c;
		}
		private String getSessionId() {
			return sessionId;
		}

		private Stack getDialogStack() {
			return dialogStack;
		}

		private void setServerUrl(String serverUrl) {
			this.serverUrl = serverUrl;
		}

		private String getServerUrl() {
			return serverUrl;
		}

		private synchronized void removeDialog(String id) {
			dialogs.remove(id);
		}

		private void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		private String getSessionName() {
			return sessionName;
		}

		private void setTenantUrl(String tenantUrl) {
			this.tenantUrl = tenantUrl;
		}

		private synchronized void putDialog(String id, Controller dialog) {
			dialogs.put(id, dialog);
		}

		private void clearDialogStack() {
			getDialogStack().removeAllElements();
		}

		private void pushDialogId(String id) {
			getDialogStack().push(id);
		}

		private synchronized Controller getDialog(String id) {
			return dialogs.get(id);
		}
		/**
		 * Cuts the server path at its first "/html", so "host/app/html/login" becomes "host/app";
		 * a path without "/html" is kept whole.
		 */
		private void applyInfo(ProfileLocation info) {

			String serverUrlVar = null;
			serverUrlVar = info != null ? info.getServerPath() : null;

			if (serverUrlVar != null) {
				int pos = serverUrlVar.indexOf("/html");
				if (pos > -1) {
					serverUrlVar = serverUrlVar.substring(0, pos);
				}
			}
			serverUrl = serverUrlVar;
			// info is read here without a null check, so a null argument fails at this line.
			sessionName = info.getProfileToken();
		}
		
		private void setSessionContext(ContextualValue sessionContext) {
			this.sessionContext = sessionContext;
		}
	}
	/**
	 * Appends a slash to the host only when missing, so host "h" and tenant "t" give
	 * "h/t/soi-json". The host's reply replaces the configured ID only when it has a tenantId
	 * field.
	 */
	private void resolveTenantId() {
		resolvedTenantId = hostConfig.getTenantId();
		String url = hostConfig.getHost();
		if( !url.endsWith("/") )
		{
			url += "/";
		}
		url = url + resolvedTenantId + "/soi-json";
		RpcClient client = new RpcClient(url);
		JSONObject tenant = client.invokeOnHost();
		if (tenant.has("tenantId")) {
			resolvedTenantId = tenant.getString("tenantId"); 
		}
	}
	/**
	 * Only forgets the singleton; the old object's fields and session state are left as they were.
	 */
	public static void reset() {
		instance = null;
	}
	/**
	 * SneakyThrows lets the checked ServerException from throwFromResponse escape undeclared.
	 * Device properties are sent first when set, and any server error stops the method before
	 * tenantSettings is replaced.
	 */
	@SneakyThrows
	private void loadTenantProperties() {
		List<String> deviceProps = getDeviceProperties();
		if (deviceProps != null) {
			Response setDeviceProps = ServiceRegistry.getInstance().getRecordService().setSessionListProperty(
					getSessionContext(), "com.eldato.session.property.DeviceProperties", deviceProps);
			if (setDeviceProps.hasException()) {
				ServerException.throwFromResponse(setDeviceProps.getException());
			}
		}
		SessionPropertyResult result = ServiceRegistry.getInstance().getRecordService().getSessionListProperty(
				getSessionContext(), "com.eldato.session.property.TenantProperties");
		if (result.hasException()) {
			ServerException.throwFromResponse(result.getException());
		}
		setTenantSettings(result.getStringList());
	}
	/**
	 * Throws before the constructor has run and after reset.
	 */
	public static Application2 getInstance() {
		Application2 i = instance;
		if (i == null) {
			throw new RuntimeException("Application instance not set");
		}
		return i;
	}
	/**
	 * Synchronized so concurrent first calls cannot create two state objects.
	 */
	private synchronized Application2.SessionState getSessionState() {
		if (sessionState == null) {
			sessionState = new Application2.SessionState();
		}
		return sessionState;
	}
	/**
	 * Deletes the session on the server and clears only the local context; dialogs and the stack
	 * stay.
	 */
	public LinkedDef closeSession() {
		LinkedDef def = ServiceRegistry.getInstance().getRecordService().deleteSession(getSessionContext());
		setSessionContext((ContextualValue)null);
		return def;
	}
	public static String extractText(PaneId id) {
		return id.getValue();
	}
	/**
	 * Dropping the object after reset makes the next access build a fresh state.
	 */
	public void clearSession() {
		getSessionState().reset();
		sessionState = null;
	}

	public void markExpired() {
		expired = true;
	}

	/**
	 * The key joins the session value and handle value with a colon, so session "s1" and handle
	 * "h7" give "s1:7".
	 */
	public DialogController findDialogForHandle(DialogHandle h) {
		String k = keyOf(h);
		return findDialog(k);
	}
	private void setTenantSettings(List<String> tenantSettings) {
		this.tenantSettings = tenantSettings;
	}
	/**
	 * Returns the first DialogController whose findModelByName finds the key. Other controller
	 * types are skipped, and null comes back when nothing matches; with duplicates, which one wins
	 * depends on map order.
	 */
	public DialogController findDialog(String key) {
		Controller[] dialogs = getSessionState().getDialogs();
		for (int i = 0; i < dialogs.length; i++) {
			if (dialogs[i] instanceof DialogController) {
				DialogController d = (DialogController)dialogs[i];
				if (d.findModelByName(key) != null) {
					return d;
				}
			}
		}
		return null;
	}
	public static String keyOf(DialogHandle h) {
		return h.getSession().getValue() + ":" + h.getHandleValue();
	}

	// tenant settings are stored as "name:value" entries
	private String getTenantSetting(String name, String defaultValue) {
		// Splits at the first colon, so values may contain colons: "url:a:b" gives name "url" and
		// value "a:b". Entries without a colon or starting with one are skipped, the first
		// matching entry wins, and "name:" yields an empty value.
		String value = defaultValue;
		if (getTenantSettings() != null) {
			for (String nameVal : getTenantSettings()) {
				int idx = nameVal.indexOf(':');
				if (idx > 0 && idx < nameVal.length()) {
					String settingName = nameVal.substring(0, idx);
					if (settingName.equals(name)) {
						value = nameVal.substring(idx+1, nameVal.length());
						break;
					}
				}
			}
		}
		return value;
	}
	/**
	 * Each of the four host fields must be non-null and non-blank, or a ServerException is raised
	 * before any request. The resolved tenant ID may cost a host request. A returned redirection
	 * fills the server URL and session name.
	 */
	public ServerRedirectResponse login(String url ) throws ServerException {
		expired = false;
		if (hostConfig.getHost().trim().length() == 0) throw new ServerException("The Host Path specified in the preferences is blank.");
		if (hostConfig.getTenantId().trim().length() == 0) throw new ServerException("The Tenant ID specified in the preferences is blank.");
		if (hostConfig.getUserId().trim().length() == 0) throw new ServerException("The User ID may not be blank.");
		if (hostConfig.getPassword().trim().length() == 0) throw new ServerException("The Password may not be blank.");
		
		ServerRedirectResponse response = 
				ServiceRegistry.getInstance().getDocumentService()
					.login(hostConfig.getHost(), url, getResolvedTenantId(), 
							hostConfig.getUserId(), hostConfig.getPassword(), getContext().getAppName());
		if (response.getServerRedirection() != null) {
			getSessionState().applyInfo(response.getServerRedirection());
		}
		return response;
	}	

	public void setHostConfig(HostConfig hostConfig) {
		this.hostConfig = hostConfig;
	}
	
	private void pushDialogId(String id) {
		getSessionState().pushDialogId(id);
	}

	private void removeDialog(String id) {
		getSessionState().removeDialog(id);
	}
	
	private void setSessionContext(ContextualValue sessionContext) {
		getSessionState().setSessionContext(sessionContext);
	}
	
	
	private void setTenantUrl(String tenantUrl) {
		getSessionState().setTenantUrl(tenantUrl);
	}
	public void setEnabled(boolean enabled) {
		this.running = enabled;
	}
	private void setContext(DialogService context) {
		this.context = context;
	}
	/**
	 * loadSession runs first because the forgot-password call is sent to the server URL it stores.
	 */
	public ChallengeResponse openView(String tenantId, String userId, List<Challenge> challenges) throws ServerException {
		loadSession(tenantId);
		ChallengeResponse response = 
			ServiceRegistry.getInstance().getRecordService().forgotPassword(
					getServerUrl(), "LIMITED_ACCESS", tenantId, userId, challenges, clientVersion);
		return response;
	}
	/**
	 * Sends to the server URL stored by loadSession or login, so one of them must have run.
	 */
	public LoginResponse changeLimitedAccess(String tenantId, String tmpUserId, String tmpPassword, String newPassword) {
		LoginResponse response = 
			ServiceRegistry.getInstance().getRecordService().createSessionWithChallengeDirectly(
				getServerUrl(), "LIMITED_ACCESS", tenantId, tmpUserId, tmpPassword, newPassword, clientVersion); 
		applyLimitedAccess(response);
		return response;
	}
	/**
	 * Like changeLimitedAccess, it sends to the stored server URL and stores the session only when
	 * the response carries one.
	 */
	public LoginResponse changePasswordAndCreateSession(String tenantId, String tmpUserId, String oldPassword, String newPassword) {
		LoginResponse response = 
				ServiceRegistry.getInstance().getRecordService().changePasswordAndCreateSessionDirectly(
					getServerUrl(), "LIMITED_ACCESS", tenantId, tmpUserId, oldPassword, newPassword, clientVersion);
			applyLimitedAccess(response);
		return response;
	}
	/**
	 * Stores the tenant assignment returned for the trimmed host as the server URL, overwriting
	 * any URL set by login.
	 */
	public void loadSession(String tenantId) throws ServerException 
	{
		if (hostConfig.getHost().trim().length() == 0 ) {
			throw new ServerException("The Host Path specified in the preferences is blank.");
		}
			TenantAssignmentResult result = 
					AuthService.getInstance().resolveTenantAssignment(hostConfig.getHost().trim(), tenantId);
			String tenantAssignment =  result.getTenantAssignment();
			getSessionState().setServerUrl(tenantAssignment);
	}
	public Controller getDialog(String name) {
		return getSessionState().getDialog(name);
	} 
	public String getSessionName() {
		return getSessionState().getSessionName();
	}
	public Controller getCurrentDialog() {
		return currentDialog;
	}
	public void setCurrentDialog(Controller currentDialog) {
		this.currentDialog = currentDialog;
	}

	/**
	 * A no-op redirection returns null and opens nothing. A web URL is handed to the platform as a
	 * document and also returns null. Otherwise a "QUERY" or "EDITOR" type builds a controller,
	 * which is opened and returned, and any other type throws RuntimeException.
	 */
	public DialogController createDialog(DialogRedirection redirection) throws ServerException {
		DialogController dc = null;
		boolean dialogOpened = false;
		if (!redirection.isNoopRedirection()) {
			if (redirection.getWebUrl() != null) {
				AndroidApplicationProvider.getInstance().openDocument(redirection.getWebUrl());
				dialogOpened = true;
			} else {
				if (redirection.getDialogType().equals("QUERY")) {
					dc = getContext().createQuery(redirection);
				} else if (redirection.getDialogType().equals("EDITOR")) {
					dc = getContext().createEditor(redirection);
				}
			}
		}
		
		if (!dialogOpened && !redirection.isNoopRedirection()) {
			if (dc != null) {
				openDialog(dc);
			} else {
				throw new RuntimeException("Unknown dialog type: "+redirection.getDialogType());
			}
		} 
		return dc;
	}

	/**
	 * A dialog is pushed, stored and shown only the first time, but display runs on every call. A
	 * display failure closes the dialog and becomes a ServerException carrying the stack trace
	 * text. Its message is the exception message when non-empty, else toString followed by ":" and
	 * the message.
	 */
	public void openDialog(Controller dialog) throws ServerException {

		if( !dialog.isShown() ) {
			pushDialogId(dialog.getTitle());
			putDialog(dialog.getTitle(), dialog);
			dialog.show();
		}
        try
        {
            dialog.display();
        } catch(Exception exception) {
            // Closing first keeps a dialog that failed to display off the stack and out of the
            // map.
            onDialogClosed(dialog.getTitle());
            String stackTrace = "null";
            if( exception.getStackTrace() != null )
            {
                stackTrace = Arrays.toString(exception.getStackTrace());
            }
            if( exception.getMessage() != null && !exception.getMessage().equals("") )
            {
                ServerException serverException = new ServerException(exception.getMessage(), stackTrace);
                throw serverException;
            }
            else
            {
                ServerException serverException = new ServerException(exception.toString() + ":" + exception.getMessage(), stackTrace);
                throw serverException;
            }

        }
	}

	public void clearDialogStack() {
		getSessionState().clearDialogStack();
		
	}
	private void putDialog(String id, Controller dialog) {
		getSessionState().putDialog(id, dialog);
	}
	/**
	 * The scope decides the source: session reads the tenant setting, and preference reads device
	 * storage keyed by the given tenant ID.
	 */
	public String getBrandingJson(String tenantId, BrandingScope brandingScope) {
		if (brandingScope == BrandingScope.session) {
			return getTenantSetting("brandingLauncherJSON", null);
		} else {
			AppPreferences ar = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityContext());
			return ar.getBrandingLauncherJson(tenantId);
		}
	}
	public String getBrandingLoginJson(String tenantId, BrandingScope brandingScope) {
		if (brandingScope == BrandingScope.session) {
			return getTenantSetting("brandingLoginJSON", null);
		} else {
			AppPreferences ar = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityContext());
			return ar.getBrandingLoginJson(tenantId);
		}
	}
	/**
	 * Compares the first three dot-separated parts in order. Server "2.5.1" against (2,4,9) is
	 * true because 5 > 4, against (2,5,2) it is false, and fewer than three parts give false. The
	 * server version must be set, and a non-numeric part throws NumberFormatException.
	 */
	public boolean isVersionAtLeast(int major, int minor, int maintenance) {
		String[] tokens = getServerVersion().split("\\.");
		if (tokens.length >= 3) {
			int sMajor = Integer.valueOf(tokens[0]);
			int sMinor = Integer.valueOf(tokens[1]);
			int sMaintenance = Integer.valueOf(tokens[2]);
			return sMajor > major ? true : 
				sMajor == major ? 
						(sMinor > minor ? true :
							sMinor == minor ? 
									(sMaintenance >= maintenance ? true : false) : false) : false;
		} else {
			return false;
		}
	}
	public void showMessage(String message) {
		getErrorHandler().showMessage(null, message);
	}
	/**
	 * Reported through the error handler under the fixed title "Error".
	 */
	public void reportError(ErrorMessage errorMessage, app.dialog.client.DialogService errorDisplay) {
		getErrorHandler().reportNamedError("Error", errorMessage);
	}
	/**
	 * A message longer than five characters gives one entry. A shorter one, including an empty
	 * message, gives the message plus toString, so "Oops" gives two entries. A null message gives
	 * toString alone.
	 */
	@Deprecated
	public String[] describeErrorMessages(Throwable exception) {
		String[] result = null;
		if( exception.getMessage() != null )
		{
			if( exception.getMessage().length() > 5 )
			{
				result = new String[1];
				result[0] = exception.getMessage();
			}
			else
			{
				result = new String[2];
				result[0] = exception.getMessage();
				result[1] = exception.toString();
			}
		}
		if( result == null )
		{
			result = new String[1];
			result[0] = exception.toString();
		}
		return result;
	}

}
