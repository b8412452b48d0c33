/*
 * Client-side singleton for editor dialog remote calls. Each method gets a request from newRequest
 * for the dialog handle and sets the remote method name. It then adds the dialog handle as JSON
 * plus call-specific parameters, invokes synchronously, and wraps the raw JSON reply in a result
 * type whose constructor parses it. Most results are bound to the dialog handle's session;
 * handlePropertyChange uses the session handle the caller passes instead.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.Map;

public class EditorService extends DialogService {
	/**
	 * Created during class initialization, so getInstance returns this one shared object with no
	 * lazy setup.
	 */
	private static final EditorService instance = new EditorService("EditorService");

	private EditorService(String pServiceName) {
		super(pServiceName);
	}

	public static final EditorService getInstance() {
		return instance;
	}

	/**
	 * The reply is parsed without any session handle, unlike every other call in this class.
	 */
	public final PaneModeResult changePaneMode(DialogHandle pDialogHandle, String pPaneMode) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("changePaneMode");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("paneMode", pPaneMode);

		JSONObject response = sr.invoke();

		return new PaneModeResult(response);
	}

	/**
	 * Sends remote method open4 with a composition plan string, and parses the reply the same way
	 * as open, into an EditorModel.
	 */
	public final EditorModel openWithCompositionPlan(DialogHandle pDialogHandle, String pCompositionPlan) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("open4");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("compositionPlan", pCompositionPlan);

		JSONObject response = sr.invoke();

		return new EditorModel(pDialogHandle.getSession(), response);
	}

	/**
	 * Reads the dialog's current record; the reply becomes an EditorRecordChange bound to the
	 * dialog's session.
	 */
	public final EditorRecordChange read(DialogHandle pDialogHandle) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("read");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());

		JSONObject response = sr.invoke();

		return new EditorRecordChange(pDialogHandle.getSession(), response);
	}

	public final EditorModel open(DialogHandle pDialogHandle) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("open");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());

		JSONObject response = sr.invoke();

		return new EditorModel(pDialogHandle.getSession(), response);
	}

	/**
	 * pEditorRecord must not be null, because toWsObject is called on it directly before it is
	 * sent as pendingWrites.
	 */
	public ObjectListDef getAvailableValues(DialogHandle pDialogHandle, String pPropertyName, EditorRecord pEditorRecord) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("getAvailableValues");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("propertyName", pPropertyName);
		sr.setParam("pendingWrites", pEditorRecord.toWsObject());

		JSONObject response = sr.invoke();

		return new ObjectListDef(pDialogHandle.getSession(), response);
	}

	public ExtendedDef performAction(DialogHandle pDialogHandle, String pActionID, EditorRecord pEditorRecord) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("performAction");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("actionId", pActionID);
		// A null record is replaced by a new EditorRecord named UNKNOWN, so pendingWrites is sent
		// on every call.
		sr.setParam("pendingWrites", pEditorRecord == null ? (new EditorRecord("UNKNOWN")).toWsObject() : pEditorRecord.toWsObject());

		JSONObject response = sr.invoke();

		return new ExtendedDef(pDialogHandle.getSession(), response);
	}

	/**
	 * The reply is bound to pSessionHandle rather than to pDialogHandle.getSession().
	 */
	public PropertyChange handlePropertyChange(ContextualValue pSessionHandle, DialogHandle pDialogHandle, String pPropertyName, PropertyValue pPropertyValue,
		EditorRecord pEditorRecord) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("handlePropertyChange");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("propertyName", pPropertyName);
		// Only the value member of the property's web-service form is sent. The cast requires
		// toWsProperty to return a JSONObject, otherwise a ClassCastException is thrown.
		sr.setParam("propertyValue", ((JSONObject) pPropertyValue.toWsProperty()).get("value"));
		sr.setParam("pendingWrites", pEditorRecord.toWsObject());

		JSONObject response = sr.invoke();

		return new PropertyChange(pSessionHandle, response);
	}

	/**
	 * pReadSequence and pReadLength are boxed and sent as readSeq and readLength.
	 */
	public final ReadPropertyResult readProperty(DialogHandle pDialogHandle, String pPropertyName, int pReadSequence, int pReadLength) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("readProperty");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("propertyName", pPropertyName);
		sr.setParam("readSeq", Integer.valueOf(pReadSequence));
		sr.setParam("readLength", Integer.valueOf(pReadLength));

		JSONObject response = sr.invoke();

		return new ReadPropertyResult(pDialogHandle.getSession(), response);
	}

	/**
	 * Sends the whole record under editorRecord, not under pendingWrites as the action and
	 * property calls do.
	 */
	public final WriteResult write(DialogHandle pDialogHandle, EditorRecord pEditorRecord) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("write");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("editorRecord", pEditorRecord.toWsObject());

		JSONObject response = sr.invoke();

		return new WriteResult(pDialogHandle.getSession(), response);
	}

	/**
	 * Works like write but calls write2 and adds the settings map encoded by ValueCodec.
	 */
	public final WriteResult writeWithSettings(DialogHandle pDialogHandle, EditorRecord pEditorRecord, Map<String, String> pSettings) {
		RpcClient sr = newRequest(pDialogHandle);
		sr.setMethod("write2");
		sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
		sr.setParam("editorRecord", pEditorRecord.toWsObject());
		sr.setParam("settings", ValueCodec.encodeStringMap(pSettings));

		JSONObject response = sr.invoke();

		return new WriteResult(pDialogHandle.getSession(), response);
	}

    /**
     * pData and pAppend are sent as data and append; the reply is wrapped in a Dialog2 for the
     * dialog's session.
     */
    public final Dialog2 writeProperty(DialogHandle pDialogHandle,
                                       String pPropertyName, String pData, Boolean pAppend) {
        RpcClient sr = newRequest(pDialogHandle);
        sr.setMethod("writeProperty");
        sr.setParam("dialogHandle", pDialogHandle.toJsonObject());
        sr.setParam("propertyName", pPropertyName);
        sr.setParam("data", pData);
        sr.setParam("append", pAppend);

		JSONObject response = sr.invoke();

        return new Dialog2(pDialogHandle.getSession(), response);
    }


}
