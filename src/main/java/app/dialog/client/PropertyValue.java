/*
 * Pairs a required property name with any value, and can render the pair as a JSON object tagged
 * WSProperty whose value is encoded by ValueCodec.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class PropertyValue extends Component2 {
    private java.lang.String name;
    private java.lang.Object value;

    public final java.lang.String getName() {
        return name;
    }

    public final java.lang.Object getValue() {
        return value;
    }

    /**
     * Builds a new JSONObject on each call and returns it typed as Object.
     */
    Object toWsProperty() {
        JSONObject wsProp = new JSONObject();
        wsProp.put("WS_OTYPE", (Object) "WSProperty");
        wsProp.put("name", (Object) getName());
        wsProp.put("value", ValueCodec.encodeValue(getValue()));
        return wsProp;
    }

    public PropertyValue(String name, Object value) {
        setName(name);
        setValue(value);
    }

    private void setName(java.lang.String value) {
        // Rejecting null here means getName never returns null, while the value may still be null.
        if (value == null)
            throw new NullPointerException("Property name cannot be null");
        this.name = value;
    }

    private void setValue(java.lang.Object value) {
        this.value = value;
    }

}
