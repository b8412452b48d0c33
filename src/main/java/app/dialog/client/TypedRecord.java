package app.dialog.client;

import com.github.openjson.JSONObject;

public class TypedRecord extends PropertyDefList {
		
	/**
	 * Adds nothing of its own; all parsing is done in PropertyDefList.
	 */
	TypedRecord(JSONObject localStore) {
		super(localStore);
	}
}
