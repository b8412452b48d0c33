/*
 * Placeholder root entry with a null id, so MenuItemFinder.find never matches it, and execute
 * always throws RuntimeException.
 */
package com.eldato.android.menu;

import java.util.List;

public class TopMenuItem implements MenuItem2 {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return "Top Menu";
    }

    @Override
    public void execute(List<String> selectedIds, Runnable asyncCallback) {
        throw new RuntimeException("Not allowed");
    }

    public String toString() {
        return getTitle();
    }
}
