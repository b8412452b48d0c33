/*
 * Reads a text element definition: the superclass takes the JSON first, then paneStyle and
 * textTitleMessage are read as required strings.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class TextDef extends ElementDefBase {
    TextDef(JSONObject ws) {
        super(ws);

        setPaneStyle(ws.getString("paneStyle"));
        setTextTitleMessage(ws.getString("textTitleMessage"));
    }

    public final void setPaneStyle(String value) {
    }

    public final void setTextTitleMessage(String value) {
    }
}
