/*
 * Menu list response read from a JSON object. The optional menuDefs list must carry WS_LTYPE
 * WSMenuDef, and each element becomes a MenuAction in source order. Without menuDefs, menus stays
 * null.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.List;

public class MenuList extends Response {

	private List<MenuAction> menus;

	MenuList(JSONObject s) {

		if (s.has("menuDefs")) {
			JSONObject llmd = s.getJSONObject("menuDefs");
			String type = llmd.getString("WS_LTYPE");
			if (!type.equals("WSMenuDef"))
				throw new IllegalArgumentException("List type must be WSMenuDef");

			JSONArray values = llmd.getJSONArray("values");
			List<MenuAction> l = new ArrayList<MenuAction>(values.length());
			for (int i = 0; i < values.length(); i++) {
				// getJSONObject throws on a null or non-object entry, so this list never holds
				// null placeholders.
				MenuAction ma = new MenuAction(values.getJSONObject(i));
				l.add(ma);
			}
			this.setMenus(l);
		}

	}

	/**
	 * @param menus
	 *            the menus to set
	 */
	public final void setMenus(List<MenuAction> menus) {
		// Stores the given list as is, so later changes to it show through getMenus.
		this.menus = menus;
	}

	/**
	 * @return the menus
	 */
	public final List<MenuAction> getMenus() {
		return menus;
	}

}
