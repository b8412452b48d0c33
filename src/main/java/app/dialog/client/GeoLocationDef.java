package app.dialog.client;

import c.b.b.c_2;

public class GeoLocationDef extends ElementDefBase {
    GeoLocationDef(c_2 ws) {
        super(ws);

        // No additional fields.
    }
}
