package app.dialog.client;

import com.github.openjson.JSONObject;

public class TypedRecord extends RecordBase {
		
	/**
	 * Adds nothing of its own; all parsing is done in RecordBase.
	 */
	TypedRecord(JSONObject localStore) {
		super(localStore);
	}
}
