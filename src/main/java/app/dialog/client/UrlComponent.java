/*
 * Reads a link element from JSON on top of the common element fields. The URL comes from the
 * required "URLProperty" key. The description comes from the optional "descriptionProperty" key
 * and stays null when that key is absent.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

/* UrlComponent
 Represents a link in a dialog form
 */
public class UrlComponent extends ElementDefBase {
    private String description;
    private String url;

    UrlComponent( JSONObject localStore ){
        super(localStore);
        setUrl(localStore.getString("URLProperty"));
        if (localStore.has("descriptionProperty")) {
            setDescription(localStore.getString("descriptionProperty"));
        }
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
