/*
 * Wraps a JSON element definition, passing all of it to the superclass constructor.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class BarcodeScanDef extends ElementDefBase {
    BarcodeScanDef(JSONObject ws) {
        super(ws);

        // No new fields.
    }
}
