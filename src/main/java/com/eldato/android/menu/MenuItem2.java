/*
 * Contract for menu entries: an id, a display title, and an execute step that takes the selected
 * row ids plus a callback to run when the work is done.
 */
package com.eldato.android.menu;

import java.util.List;

public interface MenuItem2 {
    public String getId();

    public String getTitle();

    public void execute(List<String> selectedIds, Runnable asyncCallback);

    static public class MenuItemFinder {

        /**
         * Returns the first item whose non-null id equals overrideHandler. A null handler or no
         * match yields null.
         */
        public static MenuItem2 find(String overrideHandler, List<MenuItem2> items) {
            if (overrideHandler != null) {
                for (MenuItem2 item : items) {
                    if (item.getId() != null && item.getId().equals(overrideHandler)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }
}
