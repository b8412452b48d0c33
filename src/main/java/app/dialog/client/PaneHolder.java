package app.dialog.client;

public class PaneHolder extends Response {

	private ItemDef pane;

	/**
	 * paneDef is read without a presence check.
	 */
	PaneHolder(final c.b.b.c_2 s) {
		setPane(new ItemDef(s.f("paneDef")));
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
