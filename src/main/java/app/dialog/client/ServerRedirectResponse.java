package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * ServerRedirectResponse
 * A response can be comprised of either an exception or a server redirection.
 * This class must always have either one or the other.
 */
public class ServerRedirectResponse extends Response {
    private ProfileLocation serverRedirection;

    /**
     * Either the exception is read, or serverRedirection is required. If neither is present,
     * construction fails.
     */
    ServerRedirectResponse( JSONObject localStore ){
        // Read the base fields
        readBaseFields(localStore);

        // Read exception or redirect
        if (readException(localStore)) {
            // Exception already stored in base class
        } else {
            // Read the server redirection
            setServerRedirection(new ProfileLocation(localStore.getJSONObject("serverRedirection")));
        }
    }

    private void setServerRedirection(ProfileLocation serverRedirection) {
        this.serverRedirection = serverRedirection;
    }

    public final ProfileLocation getServerRedirection() {
        return serverRedirection;
    }
}
