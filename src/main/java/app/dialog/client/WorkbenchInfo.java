/*
 * Holds one workbench launch action read from JSON. iconBase, id, name and workbenchId are all
 * required strings, read in that order, so the first missing key stops construction with an
 * exception. The public setters let callers change any of the four values afterward, and the
 * getters then return the new value.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class WorkbenchInfo extends Component2 {
    private java.lang.String iconBase;
    private java.lang.String id;
    private java.lang.String name;
    private java.lang.String workbenchId;

    WorkbenchInfo(JSONObject ws) {
        this.setIconBase(ws.getString("iconBase"));
        this.setId(ws.getString("id"));
        this.setName(ws.getString("name"));
        this.setWorkbenchId(ws.getString("workbenchId"));
    }

    public java.lang.String getIconBase() {
        return iconBase;
    }

    public java.lang.String getId() {
        return id;
    }

    public java.lang.String getName() {
        return name;
    }

    public java.lang.String getWorkbenchId() {
        return workbenchId;
    }

    public void setIconBase(java.lang.String value) {
        this.iconBase = value;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }

    public void setName(java.lang.String value) {
        this.name = value;
    }

    public void setWorkbenchId(java.lang.String value) {
        this.workbenchId = value;
    }
}
