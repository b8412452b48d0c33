package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Base of every server response. It holds at most an exception, a redirection and a raw value.
 */
public abstract class Response implements ResultContract {
    private ErrorMessage exception;
    private DialogRedirection redirection;
    private Object value;

    Response() {}

    public final ErrorMessage getException() {
        return exception;
    }

    public final DialogRedirection getRedirection () {
        return redirection;
    }

    public final Object getValue() {
        return value;
    }

    public final boolean hasException() {
        return getException() != null;
    }

    public final boolean hasRedirection() {
        return getRedirection() != null;
    }

    protected final void setException(ErrorMessage value) {
        exception = value;
    }

    /**
     * Read the timing, connector string and value fields from a JSON store.
     */
    protected final void readBaseFields(JSONObject localStore) {
        // Timing values default to -1 when absent, but the setters discard them.
        setElapsedTime(localStore.optInt("elapsedTime", -1));
        setConnectorCallTime(localStore.optInt("connectorCallTime", -1));
        setConnectorResultTime(localStore.optInt("connectorResultTime", -1));
        setConnectorElapsedTime(localStore.optInt("connectorElapsedTime", -1));

        if (localStore.has("connectorCallString")) {
            setConnectorCallString(localStore.getString("connectorCallString"));
        }
        if (localStore.has("connectorResultString")) {
            setConnectorResultString(localStore.getString("connectorResultString"));
        }
        // The value is kept only when present, so otherwise getValue returns null.
        if (localStore.has("value")) {
            setValue(localStore.get("value"));
        }
    }

    private final void setElapsedTime(int value) {
        // Nothing to do here
    }

    private final void setConnectorCallTime(int value) {
        // Nothing to do here
    }

    private final void setConnectorResultTime(int value) {
        // Nothing to do here
    }

    private final void setConnectorElapsedTime(int value) {
        // Nothing to do here
    }

    private void setConnectorCallString( String value) {
        // Nothing to do here
    }

    private void setConnectorResultString( String value) {
        // Nothing to do here
    }

    protected final void setRedirection (DialogRedirection redirection) {
        this.redirection = redirection;
    }

    protected final void setValue (Object value) {
        this.value = value;
    }

    /**
     * Checks for and reads the exception element in the supplied JSON structure.
     */
    protected final boolean readException(JSONObject localStore) {
        // Returns true when an exception was found, which subclasses use to skip reading the
        // normal fields.
        if (localStore.has("exception")) {
            setException(new ErrorMessage(localStore.getJSONObject("exception")));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for and reads the redirection element in the supplied JSON structure.
     */
    protected final boolean readRedirection (ContextualValue sessionHandle, JSONObject localStore) {
        // Sets the redirection and returns true only when the key is present.
        if (localStore.has("redirection")) {
            setRedirection(new DialogRedirection(sessionHandle, localStore.getJSONObject("redirection")));
            return true;
        } else {
            return false;
        }
    }
}
