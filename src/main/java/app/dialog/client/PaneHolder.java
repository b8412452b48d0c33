package app.dialog.client;

import com.github.openjson.JSONObject;

public class PaneHolder extends Response {

	private ItemDef pane;

	/**
	 * paneDef is read without a presence check.
	 */
	PaneHolder(final JSONObject s) {
		setPane(new ItemDef(s.getJSONObject("paneDef")));
	}

	/**
	 * @param pane
	 *            the pane to set
	 */

	public final void setPane(ItemDef pane) {
		this.pane = pane;
	}

	/**
	 * @return the pane
	 */
	public final ItemDef getPane() {
		return pane;
	}

}
