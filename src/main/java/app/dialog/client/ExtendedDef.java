/*
 * Parses a response from JSON, calling readRedirection with the owner only when readException
 * returns false.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class ExtendedDef extends PropertyResponse {

    public ExtendedDef(final ContextualValue owner, JSONObject ws) {
        super(ws);

        if (!readException(ws))
            readRedirection(owner, ws);
    }
}
