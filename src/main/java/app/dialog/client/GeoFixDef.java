package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * Wraps a JSON element definition, passing all of it to the superclass constructor.
 */
public class GeoFixDef extends ElementDefBase {
    GeoFixDef(JSONObject ws) {
        super(ws);

        // No additional fields.
    }
}
