/*
 * Common base for responses that reads an optional style string; without that key, style stays
 * null until setStyle is called.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public abstract class ResponseBase extends Component2 {
    private String style;

    ResponseBase(final JSONObject cache) {
        if (cache.has("style")) {
            this.setStyle(cache.getString("style"));
        }
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyle(final String style) {
        this.style = style;
    }
}
