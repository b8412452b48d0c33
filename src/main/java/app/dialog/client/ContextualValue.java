/*
 * Holds a value and label, fixed at construction and bound to a service endpoint; ServiceBase
 * builds requests from it, taking host URL and call path from the endpoint and the label as client
 * id.
 */
package app.dialog.client;

public class ContextualValue extends Component2 {
	private ServiceEndpoint systemContext;
	private String value;
	private String label;

	/**
	 * Rejects a null endpoint or value; the label may be null.
	 */
	ContextualValue(ServiceEndpoint systemContext, String value, String label) {
		if(systemContext == null) throw new IllegalArgumentException("pSystemContext cannot be null.");
		if(value == null) throw new IllegalArgumentException("pValue cannot be null.");

		this.setSystemContext(systemContext);
		this.setValue(value);
		this.setLabel(label);
	}

	private void setSystemContext(ServiceEndpoint systemContext) {
		this.systemContext = systemContext;
	}

	public final ServiceEndpoint getSystemContext() {
		return systemContext;
	}

	public final String getValue() {
		return value;
	}

    Object getValueObject() {
        return this.getValue();
    }
	
    /**
     * Joins value and label with a dash, e.g. value "42" and label "Open" give "42-Open"; a null
     * label prints as "null".
     */
    @Override
    public String toString() {
        return this.getValue() + "-" + this.getLabel();
    }

	private void setValue(String value) {
		this.value = value;
	}

	public final String getLabel() {
		return label;
	}
	
	private void setLabel(String label) {
		this.label = label;
	}
}
