/*
 * Describes one entry field read from JSON. The superclass constructor takes the whole object
 * first. Then each optional key that is present is copied in, and absent keys leave their fields
 * null, or zero for presentationLength. isDropDownEntry derives its answer from the stored entry
 * method. The nested builder works the other way: it assembles a JSON object from its public
 * fields, skipping null optional ones, and feeds it to the same constructor. Built and received
 * definitions therefore go through one parsing path and get the same defaults.
 */
package app.dialog.client;

import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import java.util.List;

public class FieldDef extends ResponseBase {

    private int presentationLength;
    private String entryMethod;
    private String propertyName;
    private String toolTip;
    private List<MenuAction> fieldActions;
    private String heading;
    private String presentationStyle;

    public FieldDef(JSONObject ws) {
        super(ws);

        if (ws.has("autoFillCapable"))
            setAutoFillCapable(ws.getBoolean("autoFillCapable"));
        if (ws.has("entryMethod"))
            setEntryMethod(ws.getString("entryMethod"));
        if (ws.has("hint"))
            setHint(ws.getString("hint"));
        if (ws.has("presentationLength"))
            setPresentationLength(ws.getInt("presentationLength"));
        if (ws.has("propertyName"))
            setPropertyName(ws.getString("propertyName"));
        if (ws.has("toolTip"))
            setToolTip(ws.getString("toolTip"));
        if (ws.has("heading"))
            this.heading = ws.getString("heading");
        if (ws.has("presentationStyle"))
            this.presentationStyle = ws.getString("presentationStyle");
        // When fieldActions is absent the list stays null rather than empty, so callers of
        // getFieldActions must handle null.
        if (ws.has("fieldActions"))
            setFieldActions(MenuAction.MenuDefListReader.readMenuDefs(ws
                    .getJSONObject("fieldActions")));
    }

    private void setAutoFillCapable(boolean newValue) {
    }

    private void setEntryMethod(java.lang.String value) {
        entryMethod = value;
    }

    public void setFieldActions(final List<MenuAction> value) {
        this.fieldActions = value;
    }

    private void setHint(java.lang.String value) {
    }

    public final java.lang.String getEntryMethod() {
        return entryMethod;
    }

    public List<MenuAction> getFieldActions() {
        return fieldActions;
    }

    public final int getPresentationLength() {
        return presentationLength;
    }

    public String getHeading() {
        return this.heading;
    }

    public String getPresentationStyle() {
        return this.presentationStyle;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public final java.lang.String getToolTip() {
        return toolTip;
    }

    /**
     * Compares against the exact constant, so a null entry method gives false instead of throwing.
     */
    public final boolean isDropDownEntry() {
        return getEntryMethod() != null
                && getEntryMethod().equals("ENTRY_METHOD_DROP_DOWN");
    }

    private void setPresentationLength(int value) {
        presentationLength = value;
    }

    private void setPropertyName(java.lang.String value) {
        this.propertyName = value;
    }

    private void setToolTip(java.lang.String value) {
        toolTip = value;
    }

    /**
     * propertyName and presentationLength are required by the constructor; the other public fields
     * start null and are added to the JSON only once set.
     */
    public static final class FieldDefBuilder {
        /**
         * should field accept autofill suggestions.
         */
        public Boolean autoFillCapable;

        /**
         * method that should be used for entry field.
         */
        public String entryMethod;

        /**
         * hint shown to user.
         */
        public String hint;

        /**
         * Presentation hint to size the field.
         */
        public int presentationLength;

        /**
         * Name of the property.
         */
        public String propertyName;

        /**
         * tooltip for the field.
         */
        public String toolTip;

        public FieldDefBuilder(String propertyName, int presentationLength) {
            this.propertyName = propertyName;
            this.presentationLength = presentationLength;
        }

        public FieldDef build() {
            try {
                JSONObject ws = new JSONObject();
                if (autoFillCapable != null) {
                    ws.put("autoFillCapable", autoFillCapable);
                }
                if (entryMethod != null) {
                    ws.put("entryMethod", (Object) entryMethod);
                }
                if (hint != null) {
                    ws.put("hint", (Object) hint);
                }

                // These two keys are written unconditionally, matching the two constructor
                // arguments.
                ws.put("presentationLength", presentationLength);
                ws.put("propertyName", (Object) propertyName);
                if (toolTip != null) {
                    ws.put("toolTip", (Object) toolTip);
                }

                // Reusing the parsing constructor means a built field gets exactly the defaults a
                // received one would.
                return new FieldDef(ws);
            } catch (JSONException e) {
                // Report and squash.
                e.printStackTrace();
                // Callers must be ready for null, which is what they get whenever building or
                // parsing the JSON throws JSONException.
                return null;
            }
        }
    }
}
