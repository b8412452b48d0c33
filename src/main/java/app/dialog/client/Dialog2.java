/*
 * Dialog response built from a JSON object. Base fields are read first, then an optional
 * dialogProperties string map is copied in.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.Map;

public class Dialog2 extends Response {

	private DialogProperties dialogProperties = new DialogProperties();

	Dialog2(ContextualValue c, final JSONObject s) {
		readBaseFields(s);
		if (s.has("dialogProperties"))
			setDialogProperties(ValueCodec.decodeStringMap(s.getJSONObject("dialogProperties")));

	}

	/**
	 * Sets the dialogProperties value for this Dialog.
	 * 
	 * @param dialogProperties
	 * 
	 */
	public final void setDialogProperties(Map<String, String> dialogProperties) {
		// Clearing before putAll keeps the same map object while dropping any keys from earlier
		// calls.
		this.dialogProperties.clear();
		this.dialogProperties.putAll(dialogProperties);
	}

}
