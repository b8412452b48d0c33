package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Base of every server response. It holds at most an exception, a redirection and a raw value.
 */
public abstract class Response implements NextActivityProvider {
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
        setElapsedTime(localStore.a("elapsedTime", -1));
        setConnectorCallTime(localStore.a("connectorCallTime", -1));
        setConnectorResultTime(localStore.a("connectorResultTime", -1));
        setConnectorElapsedTime(localStore.a("connectorElapsedTime", -1));

        if (localStore.i("connectorCallString")) {
            setConnectorCallString(localStore.h("connectorCallString"));
        }
        if (localStore.i("connectorResultString")) {
            setConnectorResultString(localStore.h("connectorResultString"));
        }
        // The value is kept only when present, so otherwise getValue returns null.
        if (localStore.i("value")) {
            setValue(localStore.a("value"));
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
        if (localStore.i("exception")) {
            setException(new ErrorMessage(localStore.f("exception")));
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
        if (localStore.i("redirection")) {
            setRedirection(new DialogRedirection(sessionHandle, localStore.f("redirection")));
            return true;
        } else {
            return false;
        }
    }
}
