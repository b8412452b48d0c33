/*
 * Shared holder for a menu list and a pane definition. The setters are package-private, so only
 * parsers in this package fill them.
 */
package app.dialog.client;

public class DefinitionsResult
	extends Component2 {
	public final MenuList getMenuDefs() {
		return menuDefs;
	}

	public final PaneHolder getPaneDef() {
		return paneDef;
	}

	final void setMenuDefs(MenuList pMenuDefs) {
		menuDefs = pMenuDefs;
	}

	final void setPaneDef(PaneHolder pPaneDef) {
		paneDef = pPaneDef;
	}

	private MenuList menuDefs;
	private PaneHolder paneDef;
}
