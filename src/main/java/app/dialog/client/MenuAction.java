/*
 * Describes a menu action parsed from a JSON store, possibly with nested sub-menus. The
 * constructor copies each key that is present, and a menuDefs list is handed to MenuDefListReader,
 * which builds one MenuAction per entry, so menus form a tree read recursively. The query methods
 * interpret the directive and mode strings.
 */
package app.dialog.client;

import java.util.ArrayList;
import java.util.List;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

public class MenuAction  extends Component2 {
	
	private String actionId;
	private String directive;
	private String iconName;
	private String label;
	private String mode;
	private String name;
	/**
	 * Stays true unless the store carries showOnMenu.
	 */
	private boolean showOnMenu = true;
	private List<MenuAction> menuDefs;
	
	/**
	 * Only present keys are read, so absent ones keep their defaults: null for strings and
	 * menuDefs, true for showOnMenu.
	 */
	public MenuAction(JSONObject localStore) {
		if (localStore.has("actionId")) { this.setActionId(localStore.getString("actionId")); }
		
		if (localStore.has("directive")) this.setDirective(localStore.getString("directive"));
		if (localStore.has("iconName")) this.setIconName(localStore.getString("iconName"));
		if (localStore.has("label")) this.setLabel(localStore.getString("label"));
		if (localStore.has("mode")) this.setMode(localStore.getString("mode"));
		if (localStore.has("menuDefs")) {
			final JSONObject menuDefListStore = localStore.getJSONObject("menuDefs");
			this.setMenuDefs(MenuDefListReader.readMenuDefs(menuDefListStore));
		}
		if (localStore.has("showOnMenu")) this.setShowOnMenu(localStore.getBoolean("showOnMenu"));
		if (localStore.has("name")) this.setName(localStore.getString("name"));
		if (localStore.has("type")) this.setType(localStore.getString("type"));
	}
	
	public final String getActionId() {
		return actionId;
	}
	public final String getIconName() {
		return iconName;
	}
	public final void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setMode(String mode) {
		this.mode = mode;
	}

	public final boolean isShowOnMenu() {
		return showOnMenu;
	}

	public final boolean isPreSave() {
		// Null-safe: a record without a directive is not pre-save.
		return this.directive != null && this.directive.equals("PRESAVE");
	}

	public boolean isReadable() {
		// Checks for the letter R anywhere in mode, so "RW" is both readable and writable; mode is
		// null when the store lacks it, and then this throws NullPointerException.
		return this.mode.contains("R");
	}
	
	public boolean isWritable() {
		return this.mode.contains("W");
	}
	
	public final void setShowOnMenu(boolean showOnMenu) {
		this.showOnMenu = showOnMenu;
	}

	public final void setDirective(String directive) {
		this.directive = directive;
	}

	public final String getLabel() {
		return label;
	}

	public final List<MenuAction> getMenuDefs() {
		return menuDefs;
	}

	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public final void setMenuDefs(List<MenuAction> menuDefs) {
		this.menuDefs = menuDefs;
	}

	public void setType(String history) {
	}
	
	static final class MenuDefListReader {

		/**
		 * Requires WS_LTYPE "WSMenuDef" and keeps entry order; each values entry must be an object
		 * and becomes a MenuAction, recursing through its own menuDefs.
		 */
		static final List<MenuAction> readMenuDefs(JSONObject localStore) {
			final String ltype = localStore.getString("WS_LTYPE");
			if (ltype.equals("WSMenuDef")) {
				final JSONArray entries = localStore.getJSONArray("values");
				final List<MenuAction> retList = new ArrayList<MenuAction>(entries.length());
				for (int i = 0; i<entries.length(); i++) {
					final JSONObject MenuDefLocalStore = entries.getJSONObject(i);
					retList.add(new MenuAction(MenuDefLocalStore));
				}
				return retList;
			} else {
				throw new IllegalArgumentException("List type must be WSMenuDef");
			}
		}
		
	}
}
