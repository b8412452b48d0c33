package app.dialog.client;

import c.b.b.c_2;

/**
 * A text element; its two extra keys are read but not stored.
 */
public class TextDef extends ElementDefBase {
    TextDef(c_2 ws) {
        super(ws);

        // Both values are passed to setters that keep nothing, so only the base fields survive.
        setPaneStyle(ws.h("paneStyle"));
        setTextTitleMessage(ws.h("textTitleMessage"));
    }

    public final void setPaneStyle(String value) {
    }

    public final void setTextTitleMessage(String value) {
    }
}
