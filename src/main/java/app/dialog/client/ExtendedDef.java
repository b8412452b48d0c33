package app.dialog.client;

import c.b.b.c_2;

/**
 * Reads the base fields, then reads the redirection only when no exception is present.
 */
public class ExtendedDef extends PropertyResponse {

    public ExtendedDef(final ContextualValue owner, c_2 ws) {
        super(ws);

        if (!readException(ws))
            readRedirection(owner, ws);
    }
}
