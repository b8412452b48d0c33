/*
 * Response type whose document must also carry a value string; a missing value makes getString
 * throw.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class ValueProperty2
	extends ResponseBase {
	ValueProperty2(JSONObject document) {
		super(document);
		this.setValue(document.getString("value"));
	}

	public void setValue(String pValue) {
	}
}
