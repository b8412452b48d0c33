package app.dialog.client;

/**
 * Reply that holds only the common base fields.
 */
public class SimpleResult
	extends ResponseBase {
	SimpleResult(c.b.b.c_2 document) {
		super(document);
	}
}
