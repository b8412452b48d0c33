/*
 * Holds a message and its type read from JSON. Every key is optional and reads as null when
 * absent. Callers can test the type against the WARNING and INFO markers.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.List;

public class ErrorMessage2 extends Component2 {

    private String message;
    private String messageType;

    public final String getMessage() {
        return message;
    }
    public final String getMessageType() {
        return messageType;
    }

    public boolean isWarning() {
        // Checks for null first, so a message with no type is neither a warning nor info, and the
        // match is case-sensitive.
        return getMessageType() != null && getMessageType().equals("WARNING");
    }

    private void setMessage(String value) {
        message = value;
    }

    public final void setMessageType(String value) {
        messageType = value;
    }

    public boolean isInfo() {
        return getMessageType() != null && getMessageType().equals("INFO");
    }

    private void setPropertyNames(List<String> value) {
    }

    private void setExplanation(String value) {
    }

    ErrorMessage2(JSONObject ws) {
        this.setMessage(ws.optString("message", (String) null));
        this.setMessageType(ws.optString("messageType", (String) null));
        this.setExplanation(ws.optString("explanation", (String) null));
        // optJSONObject yields null when propertyNames is absent, and that null is handed straight
        // to the decoder.
        this.setPropertyNames(ValueCodec.decodeStringList(ws
                .optJSONObject("propertyNames")));
    }

}
