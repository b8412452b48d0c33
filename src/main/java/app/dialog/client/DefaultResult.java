package app.dialog.client;

/**
 * Reply that holds only the common base fields.
 */
public class DefaultResult
	extends ResponseBase {
	DefaultResult(c.b.b.c_2 document) {
		super(document);
	}
}
