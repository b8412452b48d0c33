/*
 * Menu entry backed by a MenuAction, whose id and title come from that action. execute looks up
 * the dialog controller registered under menuId in the application singleton and asks it to run
 * the action for paneId, all inside the progress dialog. The controller is looked up again on each
 * call, so it is whatever dialog is registered under menuId when the runner executes.
 */
package com.eldato.android.menu;

import app.core.Application2;
import app.controller.Controller;
import app.controller.DialogController;
import app.dialog.client.MenuAction;
import com.eldato.android.DialogHelper;

import java.util.List;

public class ModelMenuItem implements MenuItem2 {

    private MenuAction item;
    private String menuId;
    private String paneId;

    public ModelMenuItem(MenuAction item, String menuId, String paneId) {
        this.item = item;
        this.menuId = menuId;
        this.paneId = paneId;
    }

    private Application2 getSession() {
        return Application2.getInstance();
    }

    private DialogController getMenuModel() {
        // The cast throws ClassCastException if the dialog registered under menuId is not a
        // DialogController.
        return (DialogController) findMenu();
    }

    private Controller findMenu() {
        return getSession().getDialog(this.menuId);
    }

    public String toString() {
        // Falls back to the action id when the label is null, so the text shown in a list is never
        // a null label.
        return (item.getLabel() != null) ? item.getLabel() : this.getId();
    }

    static public MenuItem2 find(String overrideHandler, List<MenuItem2> items) {
        if (overrideHandler != null) {
            for (MenuItem2 item : items) {
                if (item.getId() != null && item.getId().equals(overrideHandler)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        return getItem().getLabel();
    }

    public MenuAction getItem() {
        return item;
    }

    @Override
    public String getId() {
        return getItem().getActionId();
    }

    /**
     * Passes null as selectedIds, and executeAction receives that null unchanged.
     */
    public void executeAll(Runnable asyncCallback) {
        execute(null, asyncCallback);
    }

    public void execute(final List<String> selectedIds, Runnable asyncCallback) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    getMenuModel();
                    getMenuModel();
                    // Any Throwable, including a failed cast or lookup, is shown through the error
                    // dialog instead of escaping the runner.
                    getMenuModel().executeAction(paneId, item.getActionId(), selectedIds);
                } catch (Throwable error) {
                    DialogHelper.showError(error);
                }
            }
        };
        DialogHelper.runWithProgressDialog(runner,
                asyncCallback,
                item.getLabel(),
                DialogHelper.buildingPageMessage);
    }
}
