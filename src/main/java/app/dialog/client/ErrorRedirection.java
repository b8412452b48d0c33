package app.dialog.client;

import com.github.openjson.JSONObject;

/*
    ErrorRedirection
    Response subclass that is either an exception or a redirection
 */
public class ErrorRedirection extends Response {
    /**
     * The response must hold an exception or a redirection. If it holds neither, construction
     * throws.
     */
    ErrorRedirection( ContextualValue sessionHandle, JSONObject localStore) {
        // Read the base fields: timings and value
        readBaseFields(localStore);

        // Continue if exception or redirection
        if (readException(localStore) || readRedirection(sessionHandle, localStore)) {
            // Do nothing, exception or redirection is already stored in superclass
        } else {
            // If we got to here, then this is a runtime error, :)
            throw new RuntimeException("Expected Exception or Redireciton");
        }
    }
}
