/*
 * Identifies a server-side dialog by an integer handle together with its session. The caller
 * supplies the session, and only "handleValue" is read from JSON. toJsonObject writes both back
 * under a "WSDialogHandle" type tag.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class DialogHandle extends Component2 {
    private int handleValue;
    private ContextualValue session;

    DialogHandle(ContextualValue iSession, JSONObject localStore){
        setSession(iSession);
        setHandleValue(localStore.getInt("handleValue"));
    }

    public final int getHandleValue() {
        return handleValue;
    }

    public final ContextualValue getSession() {
        return session;
    }

    Object toJsonObject() {
        JSONObject returnStore = new JSONObject();
        returnStore.put("WS_OTYPE", (Object) "WSDialogHandle");
        returnStore.put("handleValue", getHandleValue());
        // The session must be non-null here, or this call throws NullPointerException.
        returnStore.put("sessionHandle", getSession().getValueObject());
        return returnStore;
    }

    private void setHandleValue(int value) {
        this.handleValue = value;
    }

    private void setSession(ContextualValue session) {
        this.session = session;
    }

}
