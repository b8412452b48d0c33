/*
 * Reads a pane header from JSON, where paneId, name, title and type are all required string keys,
 * and wraps the paneId string in a PaneId.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class PaneDef2 {
    private PaneId paneId;

    PaneDef2(JSONObject ws) {
        // paneId is read first, so a missing one throws before the other keys are read.
        setPaneId(new PaneId(ws.getString("paneId")));
        setName(ws.getString("name"));
        setTitle(ws.getString("title"));
        setType(ws.getString("type"));
    }

    public final void setType(String value) {
        // We ignore this.
    }

    public final PaneId getPaneId() {
        return paneId;
    }

    public final void setName(String value) {
    }

    public final void setTitle(String value) {
    }

    public final void setPaneId(PaneId paneId) {
        this.paneId = paneId;
    }
}
