package app.dialog.client;

import c.b.b.c_2;

/**
 * A barcode scan element that uses only the base definition fields.
 */
public class BarcodeScanDef extends ElementDefBase {
    BarcodeScanDef(c_2 ws) {
        super(ws);

        // No new fields.
    }
}
