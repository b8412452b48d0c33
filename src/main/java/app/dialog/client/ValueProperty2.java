package app.dialog.client;

/**
 * Reads "value", but the setter stores nothing.
 */
public class ValueProperty2
	extends ResponseBase {
	ValueProperty2(c.b.b.c_2 document) {
		super(document);
		this.setValue(document.h("value"));
	}

	public void setValue(String pValue) {
	}
}
