package app.dialog.client;

import c.b.b.c_2;

/**
 * Stops after an exception or a redirection; neither adds fields beyond the base.
 */
public class LinkedDef extends Response {

    LinkedDef(final ContextualValue owner, c_2 ws) {
        readBaseFields(ws);
        if (readException(ws))
            return;

        if (readRedirection(owner, ws))
            return;
    }
}
