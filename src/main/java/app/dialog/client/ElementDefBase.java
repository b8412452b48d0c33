/*
 * Reads the fields shared by element definitions: the paneId string wrapped in a PaneId, then name
 * and title. None of these keys is checked with has, so every element definition store is
 * expected to carry them.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public abstract class ElementDefBase extends Component2 {
    private PaneId paneId;
    private String title;

    ElementDefBase(final JSONObject cache) {
        this.setPaneId(new PaneId(cache.getString("paneId")));
        this.setName(cache.getString("name"));
        this.setTitle(cache.getString("title"));
    }

    public final PaneId getPaneId() {
        return this.paneId;
    }

    public final String getTitle() {
        return this.title;
    }

    private void setPaneId(final PaneId paneId) {
        this.paneId = paneId;
    }

    private void setName(final String name) {
    }

    private void setTitle(final String title) {
        this.title = title;
    }
}
