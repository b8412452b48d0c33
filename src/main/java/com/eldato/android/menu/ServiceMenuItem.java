/*
 * Menu entry whose id and title come from a MenuAction. Its execute ignores the selection and
 * reloads the list presenter found as child itemId of the workbench launcher registered under
 * componentId. The reload runs inside the progress dialog, captioned with the title.
 */
package com.eldato.android.menu;

import app.core.Application2;
import app.core.presenter.ListPresenter;
import app.dialog.client.MenuAction;
import com.eldato.android.DialogHelper;
import com.eldato.android.controller.WorkbenchActivityLauncher;

import java.util.List;

public class ServiceMenuItem implements MenuItem2 {

    private String componentId;
    private String itemId;
    private MenuAction item;

    public ServiceMenuItem(MenuAction item, String componentId, String itemId) {
        this.componentId = componentId;
        this.itemId = itemId;
        this.item = item;
    }

    @Override
    public String getId() {
        return item.getActionId();
    }

    @Override
    public String getTitle() {
        return item.getLabel();
    }

    protected WorkbenchActivityLauncher getComponent() {
            return (WorkbenchActivityLauncher) Application2.getInstance().getDialog(this.componentId);
    }

    public ListPresenter getModel() {
        WorkbenchActivityLauncher menuComponent = getComponent();
        // The launcher is looked up again on each call, so the reload targets whatever is
        // registered under componentId when the runner executes.
        return (ListPresenter)menuComponent.getChildController(this.itemId);
    }


    public String toString() {
        return item.getLabel();
    }

    @Override
    public void execute(final List<String> selectedIds,
                        Runnable asyncCallback) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are printed and passed to the application's error handler, so no
                    // Throwable escapes the runner.
                    getModel().reload();
                } catch (Throwable t) {
                    t.printStackTrace();
                    Application2.getInstance().getErrorHandler().handleException(t);
                }
            }
        };
        DialogHelper.runWithProgressDialog(runner,
                asyncCallback,
                getTitle(),
                DialogHelper.buildingPageMessage);
    }
}
