/*
 * Reads a list element definition from JSON on top of the common element fields. It keeps the
 * display style as a raw string, an optional GML override, and a column count that defaults to 3.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

/*
    ListDef
    Represents a table of rows/columns
 */
public class ListDef extends ElementDefBase {

    public enum ListStyle {
        TABULAR, DETAILS_FORM, DEFAULT, FORM
    }

    /**
     * Default used when the store has no "initialColumns" key; for example, an absent key leaves
     * getInitialColumns returning 3.
     */
    private int initialColumns = 3;
    private String overrideGML;
    private String style;

    ListDef( JSONObject localStore ){
        super(localStore);
        // Required: getString throws JSONException if "style" is missing. The value is stored as
        // given and not mapped to ListStyle.
        setStyle(localStore.getString("style")); // Set the style

        // Set the initial columns if present
        if (localStore.has("initialColumns")) {
            setInitialColumns(localStore.getInt("initialColumns"));
        }

        // Set the override GML if present
        if (localStore.has("overrideGML")) {
            // Left null when the key is absent.
            setOverrideGML(localStore.getString("overrideGML"));
        }
    }

    private void setOverrideGML(String overrideGML) {
        this.overrideGML = overrideGML;
    }

    public void setInitialColumns(int value) {
        initialColumns = value;
    }

    public int getInitialColumns(){
        return initialColumns;
    }

    public String getOverrideGML() {
        return overrideGML;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String value) {
        style = value;
    }

}
