package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Wraps a JSON element definition, passing all of it to the superclass constructor.
 */
public class GeoLocationDef extends ElementDefBase {
    GeoLocationDef(JSONObject ws) {
        super(ws);

        // No additional fields.
    }
}
