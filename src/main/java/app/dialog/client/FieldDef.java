package app.dialog.client;

import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import java.util.List;

/**
 * Describes one field. Optional keys are applied only when present; absent ones leave null, or 0
 * for presentationLength.
 */
public class FieldDef extends ResponseBase {

    private int presentationLength;
    private String entryMethod;
    private String propertyName;
    private String toolTip;
    private List<MenuAction> fieldActions;

    public FieldDef(JSONObject ws) {
        super(ws);

        // autoFillCapable and hint are read here, but their setters store nothing.
        if (ws.i("autoFillCapable"))
            setAutoFillCapable(ws.b("autoFillCapable"));
        if (ws.i("entryMethod"))
            setEntryMethod(ws.h("entryMethod"));
        if (ws.i("hint"))
            setHint(ws.h("hint"));
        if (ws.i("presentationLength"))
            setPresentationLength(ws.d("presentationLength"));
        if (ws.i("propertyName"))
            setPropertyName(ws.h("propertyName"));
        if (ws.i("toolTip"))
            setToolTip(ws.h("toolTip"));
        if (ws.i("fieldActions"))
            setFieldActions(MenuAction.MenuDefListReader.readMenuDefs(ws
                    .f("fieldActions")));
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

    public String getPropertyName() {
        return propertyName;
    }

    public final java.lang.String getToolTip() {
        return toolTip;
    }

    /**
     * Compares against the exact string, so case matters and a null entry method gives false.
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
     * Assembles a payload from the public fields and parses it back through the FieldDef
     * constructor, so both follow the same rules.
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
                // Optional values are written only when non-null, so the parser sees those keys as
                // absent.
                JSONObject ws = new JSONObject();
                if (autoFillCapable != null) {
                    ws.a("autoFillCapable", autoFillCapable);
                }
                if (entryMethod != null) {
                    ws.a("entryMethod", (Object) entryMethod);
                }
                if (hint != null) {
                    ws.a("hint", (Object) hint);
                }

                // presentationLength and propertyName are always written, even when propertyName
                // is null.
                ws.b("presentationLength", presentationLength);
                ws.a("propertyName", (Object) propertyName);
                if (toolTip != null) {
                    ws.a("toolTip", (Object) toolTip);
                }

                return new FieldDef(ws);
            } catch (JSONException e) {
                // Report and squash.
                e.printStackTrace();
                return null;
            }
        }
    }
}
