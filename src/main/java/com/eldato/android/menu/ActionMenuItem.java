/*
 * Wraps a plain Runnable as a menu entry whose id and title come from the constructor. execute
 * either runs the action inline and then the callback, or hands both to the progress-dialog helper
 * with the title as its caption.
 */
package com.eldato.android.menu;

import com.eldato.android.DialogHelper;

import java.util.List;

public class ActionMenuItem implements MenuItem2 {

    private String id;
    private String title;
    private Runnable action;
    private boolean runImmediately;

    public ActionMenuItem(String id, Runnable action, String title) {
        this.id = id;
        this.action = action;
        this.title = title;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public String toString() {
        return this.title;
    }

    /**
     * When set, execute runs the action directly on the calling thread instead of
     * through the progress dialog.
     */
    public void setRunImmediately(boolean runImmediately) {
        this.runImmediately = runImmediately;
    }

    @Override
    public void execute(List<String> selectedIds, Runnable asyncCallback) {
        // In this branch asyncCallback runs on the same thread right after the action returns, and
        // a null callback is skipped.
        if (runImmediately) {
            action.run();
            if (asyncCallback != null) {
                asyncCallback.run();
            }
        } else {
            DialogHelper.runWithProgressDialog(action,
                    asyncCallback,
                    getTitle(),
                    DialogHelper.buildingPageMessage);
        }
    }
}
