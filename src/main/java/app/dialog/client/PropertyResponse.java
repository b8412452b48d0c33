package app.dialog.client;

import java.util.Map;
import com.github.openjson.JSONObject;

/*
    PropertyResponse
    PropertyResponse acts as a container for setProperty calls
 */
public abstract class PropertyResponse extends Response {

    /* A generic set of keys/values that vary across calls */
    private DialogProperties dialogProperties = new DialogProperties();

    /**
     * This function cleans the old set before setting the incoming one.
     */
    public final void setDialogProperties(Map<String, String> value) {
        // Clearing first drops keys from the earlier set. A null value makes putAll throw after
        // the clear has already run.
        dialogProperties.clear();
        dialogProperties.putAll(value);
    }

    public DialogProperties getDialogProperties() {
        return dialogProperties;
    }

    PropertyResponse(JSONObject localStore) {
        readBaseFields(localStore);

        // Set the dialog properties (if present)
        if (localStore.has("dialogProperties")) {
            setDialogProperties(ValueCodec.decodeStringMap(localStore.getJSONObject("dialogProperties")));
        }
    }

    /**
     * For subclasses that read no base fields.
     */
    PropertyResponse() {}
}
