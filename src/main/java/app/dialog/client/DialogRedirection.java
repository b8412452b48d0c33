/*
 * Decodes a server redirection into one of three mutually exclusive forms. Whichever key is found
 * first decides the form. A "noopRedirection" key gives a no-op, a "webURL" key gives a web
 * redirect, and otherwise the store is read as a dialog to open. Only the dialog branch fills the
 * handle, type, mode, properties and optional form, editor or query details. For the other two
 * branches those getters return null or false, and getDialogProperties returns the initial empty
 * map.
 */
package app.dialog.client;

import java.util.HashMap;
import java.util.Map;
import com.github.openjson.JSONObject;

/*
    DialogRedirection
    A redirection returned by the server: a no-op, an external web URL or a dialog to open.
 */
public class DialogRedirection {
    /**
     * Starts as an empty map, so callers get an empty map rather than null when no
     * "dialogProperties" key is present.
     */
    private Map<String, String> dialogProperties = new HashMap<String, String>();
    private boolean noopRedirection;
    private boolean open;
    private DialogHandle dialogHandle;
    private String dialogType;
    private String dialogMode;
    private String paneMode;

    private FormModel formModel;
    private EditorOpenResult editorModelDetails;
    private QueryOpenResult queryModelDetails;
    private String webUrl;

    DialogRedirection(ContextualValue sessionHandle, JSONObject localStore) {
        // First check to see if we have no-op redirection
        if (localStore.has("noopRedirection")) {
            // Once the key is present, even with the value false, none of the web or dialog fields
            // are read.
            setNoopRedirection(localStore.getBoolean("noopRedirection"));
        } else {
            // Now check to see if its an external web redirection
            if (localStore.has("webURL")) {
                // A web redirect leaves every dialog field unset; only getWebUrl carries data.
                setWebUrl(localStore.getString("webURL"));
            } else {
                // Otherwise this redirects to a dialog
                if (localStore.has("dialogModelClassName")) {
                    // The value is read, so a non-string value still throws, but the setter
                    // discards it.
                    setDialogModelClassName(localStore.getString("dialogModelClassName"));
                }
                if (localStore.has("domainClassName")) {
                    setDomainClassName(localStore.getString("domainClassName"));
                }

                // Feed in the dialog type, mode, and pane mode
                setDialogType(localStore.getString("dialogType"));
                // dialogType and dialogMode are required in this branch; getString throws
                // JSONException when either key is missing.
                setDialogMode(localStore.getString("dialogMode"));
                if (localStore.has("paneMode")) {
                    setPaneMode(localStore.getString("paneMode"));
                }

                // Set the object id (if present)
                if (localStore.has("objectId")) {
                    setObjectId(localStore.getString("objectId"));
                }

                // Set the dialog props (if present)
                if (localStore.has("dialogProperties")) {
                    setDialogProperties(ValueCodec.decodeStringMap(localStore.getJSONObject("dialogProperties")));
                }

                // Read the open flag and the dialog handle
                setOpen(localStore.getBoolean("open"));
                // "open" and "dialogHandle" are also required. The handle is built with the
                // caller's session, because the handle JSON itself carries only its integer value.
                setDialogHandle(new DialogHandle(sessionHandle, localStore.getJSONObject("dialogHandle")));

                // Set details for Forms
                if (localStore.has("formModel")) {
                    // Details are read independently, so a store may carry a form together with
                    // editor or query details.
                    setFormModel(new FormModel(sessionHandle, localStore.getJSONObject("formModel")));
                }

                // Set details for Editor Details
                if (localStore.has("openEditorModelDetails")) {
                    setEditorModelDetails(new EditorOpenResult(sessionHandle, localStore.getJSONObject("openEditorModelDetails")));
                }

                // Set details for queryView Details
                if (localStore.has("openQueryModelDetails")) {
                    setQueryModelDetails(new QueryOpenResult(sessionHandle, localStore.getJSONObject("openQueryModelDetails")));
                }

                // Read for validation only; setWorkbenchId keeps nothing.
                if (localStore.has("workbenchId")) {
                    setWorkbenchId(localStore.getString("workbenchId"));
                }
            }
        }
    }

    public final DialogHandle getDialogHandle() {
        return dialogHandle;
    }

    public final String getDialogMode() {
        return dialogMode;
    }

    public final Map<String, String> getDialogProperties() {
        return dialogProperties;
    }

    public final String getDialogType() {
        return dialogType;
    }

    public final FormModel getFormModel() {
        return formModel;
    }

    public final EditorOpenResult getEditorModelDetails() {
        return editorModelDetails;
    }

    /**
     * Prefers editor details when present and falls back to query details. The result is null when
     * neither was sent.
     */
    public final DefinitionsResult getEditorModel() {
        if (editorModelDetails != null) {
            return editorModelDetails;
        } else {
            return queryModelDetails;
        }
    }

    public final QueryOpenResult getQueryModelDetails() {
        return queryModelDetails;
    }

    public final String getPaneMode() {
        return paneMode;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public final boolean isNoopRedirection() {
        return noopRedirection;
    }

    public final boolean isOpen() {
        return open;
    }

    public final void setDialogHandle(DialogHandle dialogHandle) {
        this.dialogHandle = dialogHandle;
    }

    public final void setOpen(boolean open) {
        this.open = open;
    }

    public final void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public final void setPaneMode(String paneMode) {
        this.paneMode = paneMode;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public final void setDialogMode (String dialogMode) {
        this.dialogMode = dialogMode;
    }

    public final void setDialogProperties(Map<String, String> dialogProperties) {
        this.dialogProperties = dialogProperties;
    }

    public final void setNoopRedirection(boolean noopRedirection) {
        this.noopRedirection = noopRedirection;
    }

    public final void setFormModel(FormModel formModel) {
        this.formModel = formModel;
    }

    public final void setEditorModelDetails(EditorOpenResult editorDetails) {
        this.editorModelDetails = editorDetails;
    }

    public final void setQueryModelDetails(QueryOpenResult queryDetails) {
        this.queryModelDetails = queryDetails;
    }

    /**
     * This setter and the two below accept a value but keep no state, so no getter exists for it.
     */
    public final void setDialogModelClassName(String value) {
        // Not stored.
    }

    public final void setDomainClassName(String value) {
        // Not stored.
    }

    public final void setObjectId(String value) {
        // Not stored.
    }

    public final void setWorkbenchId(String value) { }
}
