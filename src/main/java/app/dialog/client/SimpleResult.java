/*
 * Response type that carries only the fields ResponseBase reads from the document.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class SimpleResult
	extends ResponseBase {
	SimpleResult(JSONObject document) {
		super(document);
	}
}
