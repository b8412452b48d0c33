/*
 * Treats a menu action as an export when its id starts with '#', or is "export" while third-party
 * apps are disabled.
 */
package com.eldato.android;

import app.core.Application2;
import app.dialog.client.MenuAction;

public class ActionFilter {

	public static boolean isExportAction(MenuAction action) {
		return (action.getActionId() != null && (action.getActionId().charAt(0) == '#' || !Application2.getInstance().isThirdPartyAppsEnabled() && action.getActionId().equals("export")));
	}

}
