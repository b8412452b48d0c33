package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * LoginResponse
 * A special container for login responses. Basically used for wrapping user credentials
 */
public class LoginResponse extends Response {
    private ContextualValue session;
    private String userName;
    private String serverVersion;
    private String changePasswordMessage;

    /**
     * Every later field is read only when readException finds no exception, so on an exception the
     * session and user name stay null.
     */
    public LoginResponse(ServiceEndpoint endpoint, JSONObject localStore) {
        // Read the timing fields and the value
        readBaseFields(localStore);

        if (!readException(localStore)) {
            setCurrentDivision(localStore.getString("currentDivision"));
            setSecurityErrorMessage(localStore.optString("securityErrorMessage", (String) null));

            // The session handle is required but the node id uses optString, so the two keys are
            // read by different accessors.
            String localSession = localStore.getString("sessionHandle");
            String nodeId = localStore.optString("eldatoNodeId");
            ContextualValue iSession = new ContextualValue(endpoint, localSession, nodeId);
            setSession(iSession);

            setUserName(localStore.getString("userName"));
            // Server version and change-password message are cast from opt, so a non-string value
            // here fails with a ClassCastException.
            setServerVersion((String)localStore.opt("serverVersion"));
            setChangePasswordMessage((String)localStore.opt("changePasswordMessage"));
        }
    }

    private void setChangePasswordMessage(String value) {
        changePasswordMessage = value;
    }

    /* Need to set the username */
    private void setUserName(String value) {
        userName = value;
    }

    public final void setServerVersion(String value) {
        serverVersion = value;
    }


    public final String getChangePasswordMessage() {
        return changePasswordMessage;
    }

    public final String getServerVersion() {
        return serverVersion;
    }

    public final ContextualValue getSession() {
        return session;
    }

    public final String getUserName() {
        return userName;
    }

    /**
     * Division and security message are read from the store but not kept, so no getter can return
     * them.
     */
    private void setCurrentDivision(String value) {

    }

    private void setSecurityErrorMessage(String value) {

    }

    private void setSession(ContextualValue value) {
        this.session = value;
    }
}
