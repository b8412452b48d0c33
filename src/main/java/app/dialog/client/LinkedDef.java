/*
 * Reads base response fields from JSON, then returns early if readException returns true,
 * otherwise calls readRedirection.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class LinkedDef extends Response {

    LinkedDef(final ContextualValue owner, JSONObject ws) {
        readBaseFields(ws);
        if (readException(ws))
            return;

        if (readRedirection(owner, ws))
            return;
    }
}
