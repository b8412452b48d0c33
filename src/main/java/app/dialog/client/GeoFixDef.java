package app.dialog.client;

import c.b.b.c_2;

/**
 * A geo fix element that uses only the base definition fields.
 */
public class GeoFixDef extends ElementDefBase {
    GeoFixDef(c_2 ws) {
        super(ws);

        // No additional fields.
    }
}
