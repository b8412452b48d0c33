/*
 * Contract for hosts: a subtitle, menu updates carrying a Menu and a visibility flag, and data
 * change and refresh callbacks keyed by activity id.
 */
package com.eldato.android.fragment;

import android.view.Menu;

public interface MenuHost {

	public String getSubtitle();

    public void updateMenu(com.eldato.android.fragment.MenuHost.MenuEvent event);


	public static class MenuEvent {
		
		public final Menu menu;
		public final boolean visible;
	
		public MenuEvent(Menu menu, boolean isVisible) {
			super();
			this.menu = menu;
			this.visible = isVisible;
		}
	}

    public void onDataChanged(String activityId);

    public void onDataRefreshed(String activityId);
}
