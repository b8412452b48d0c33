package app.dialog.client;

import com.github.openjson.JSONObject;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A response holding a map of string properties; the map is never null after construction.
 */
public class PropertyBag extends Response implements Serializable {
    private Map<String, String> properties = new HashMap<String, String>();

    public PropertyBag() {
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return (getValue() != null) ? getValue().toString() : "";
    }

    public PropertyBag(Map<String, String> map) {
        properties = map;
    }

    /**
     * A value that is absent or empty is skipped, so no value gets set.
     */
    public PropertyBag(JSONObject ws) {
        if (ws.has("value")) {
            String value = ws.getString("value");
            if ((value != null) && !value.isEmpty())
                setValue(value);
        }

        if (ws.has("properties"))
            this.properties = ValueCodec.decodeStringMap(ws.getJSONObject("properties"));
        // else already set to an empty map in field initializer.
    }
}
