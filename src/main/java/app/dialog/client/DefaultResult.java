/*
 * Response type that adds nothing to the fields ResponseBase reads from the document.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class DefaultResult
	extends ResponseBase {
	DefaultResult(JSONObject document) {
		super(document);
	}
}
