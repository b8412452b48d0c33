package app.dialog.client;

import com.github.openjson.JSONObject;

/*
    ValueProperty
    A component holding a single string value
 */
public class ValueProperty extends ResponseBase {
    private String value;

    /**
     * The value is read with optString, the same accessor used for optional keys elsewhere.
     */
    ValueProperty( JSONObject localStore ){
        super(localStore);
        setValue(localStore.optString("value"));
    }

    public final String getValue() {
        return value;
    }

    public void setValue( String pValue ) {
        value = pValue;
    }

}
