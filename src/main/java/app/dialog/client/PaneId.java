package app.dialog.client;

/**
 * The identity of the pane being referenced. Pane ids are considered opaque.
 */
public class PaneId {

    private String value;

    public PaneId(String value) {
        setValue(value);
    }

    public final void setValue(String v) {
        this.value = v;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the raw value, so it yields null when the value is null.
        return getValue();
    }
}
