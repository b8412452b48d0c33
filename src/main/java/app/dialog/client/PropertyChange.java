package app.dialog.client;

import java.util.List;
import com.github.openjson.JSONObject;

/**
 * PropertyChange
 * The container for a response following the write of a property
 */
public class PropertyChange extends PropertyResponse {
    /* The editor record change that followed the property write,
    - this will be set if the property write had side effects.  */
    private EditorRecordChange sideEffects;

    /**
     * The session handle is passed down so nested records and the requester handle bind to the
     * same session.
     */
    PropertyChange(ContextualValue sessionHandle, JSONObject localStore) {
        // Read the exception
        if (!readException(localStore)) {
            // Read the requester
            setRequester(new DialogHandle(sessionHandle, localStore.getJSONObject("requester")));

            // Read the property name
            setPropertyName(localStore.getString("propertyName"));

            // Read the side effects and side effects def if present
            if (localStore.has("sideEffects")) {
                // Side effects are built only when the key is present, so getSideEffects returns
                // null for a write without side effects.
                setSideEffects(new EditorRecordChange(sessionHandle, localStore.getJSONObject("sideEffects")));
            }
            if (localStore.has("sideEffectsDef")) {
                setSideEffectsDef(new TypedRecord(localStore.getJSONObject("sideEffectsDef")));
            }

            // Read the availableValueChanges value
            if (localStore.has("availableValueChanges")) {
                setAvailableValueChanges(ValueCodec.decodeStringList(localStore.getJSONObject("availableValueChanges")));
            }
        }
    }

    public void setSideEffects(EditorRecordChange sideEffects) {
        this.sideEffects = sideEffects;
    }

    public EditorRecordChange getSideEffects() {
        return sideEffects;
    }

    /**
     * Requester, side effects def, property name and available values are parsed but these setters
     * keep nothing.
     */
    public final void setRequester(DialogHandle requester) {
    }

    public void setSideEffectsDef(TypedRecord sideEffectsDef) {
    }

    public final void setPropertyName(String value) {
    }

    public void setAvailableValueChanges(List<String> values) {
    }
}
