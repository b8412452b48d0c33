/*
 * Opens a workbench form as an activity. The constructor gives the controller a no-op view and an
 * EditorContext over the dialog, and marks it open for noop redirections or whenever a dialog mode
 * is set. display resolves the activity class from the form layout and its child panes, then
 * starts it with a ControllerContext extra. collectFlags also stores each child pane's item on the
 * controller, so every display refreshes those attributes.
 */
package com.eldato.android.controller;

import android.content.Intent;

import app.core.ServiceRegistry;
import app.core.base.data.model.EditorContext;
import app.controller.DialogController;
import app.dialog.client.DialogRedirection;
import app.dialog.client.DialogService;
import app.dialog.client.EditorService;
import app.dialog.client.FormModelComponent;
import app.dialog.client.ItemDef;
import app.dialog.client.PaneDef;
import app.dialog.client.PaneHolder;
import app.dialog.client.PaneId;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.NoOpListener;
import com.eldato.android.activity.BarcodeScanActivity;
import com.eldato.android.activity.GeoLocationActivity;
import com.eldato.android.activity.GpsActivity;
import com.eldato.android.activity.OptionsFormActivity;
import com.eldato.android.activity.TabbedFormActivity;

/**
 * View Controller for a workbench. Chooses the activity that matches the panes of the workbench form
 * and starts it.
 */

public class WorkbenchActivityLauncher extends DialogController {

    /**
     * Pane features found while scanning the form's children. hasTwoPanels is set only after the
     * scan finishes.
     */
    private class ActivityFlags {

        boolean hasGpsPanel;
        boolean hasGeoPanel;
        boolean hasBarcodePanel;
        boolean hasTwoPanels;
    }


    public WorkbenchActivityLauncher(DialogRedirection redirection) {

        super(redirection);

        // The no-op listener is the launcher's view: show() needs one, and the activity is the real view.
        setView(new NoOpListener(getTitle()));
        setModel(new EditorContext(redirection.getDialogHandle()));

        // Determine if the model is open or not
        final boolean isOpen = redirection.isNoopRedirection() ||
                redirection.getDialogMode() != null;

        // Set the model open flag: the record keeps the open state in its modified flag, which
        // DialogController.loadDialog reads to skip reopening the form on the server.
        getAttributes().setModified(isOpen);
    }

    /**
     * Counts only children whose item has a pane id. A form with three children, one of them
     * without an id, still counts as two panels. Each child sets at most one feature flag, but the
     * flags add up across children.
     */
    private ActivityFlags collectFlags() {

        ActivityFlags flags = new ActivityFlags();
        int panelCount = 0;

        for (FormModelComponent child : getQuery().getChildren()) {

            PaneHolder paneHolder = child.getRedirection().getEditorModel().getPaneDef();
            ItemDef item = paneHolder.getPane();
            setAttributeByType(item.getPaneId(), item);

            if (item.getPaneId() != null) {
                panelCount++;
            }

            // Because of the else-if chain, an item with a geo fix counts only as GPS, even if it
            // also has a geo location or a barcode scan.
            if (item.getGeoFix() != null) {
                flags.hasGpsPanel = true;
            } else if (item.getGeoLocation() != null) {
                flags.hasGeoPanel = true;
            } else if (item.getBarcodeScan() != null) {
                flags.hasBarcodePanel = true;
            }
        }

        // Requires exactly two, so one panel or three panels both leave this false.
        flags.hasTwoPanels = panelCount == 2;

        return flags;
    }

    /**
     * Checks in this order: an options form with exactly two panels, then GPS, geo location,
     * barcode, and finally the tabbed form as the fallback. For example, an OPTIONS_FORM layout
     * with three panels and a barcode child skips the first branch and opens the barcode activity.
     */
    private Class<?> resolveActivityClass() {

        PaneDef paneDef = getQuery().getForm().getRedirection().getEditorModelDetails().getPaneDef().getPane().getForm();
        ActivityFlags flags = collectFlags();

        Class<?> cls = null;
        if (paneDef.getFormLayout().equals("OPTIONS_FORM") && flags.hasTwoPanels) {
            cls = OptionsFormActivity.intentClass();
        } else if (flags.hasGpsPanel) {
            cls = GpsActivity.intentClass();
        } else if (flags.hasGeoPanel) {
            cls = GeoLocationActivity.intentClass();
        } else if (flags.hasBarcodePanel) {
            cls = BarcodeScanActivity.intentClass();
        } else {
            cls = TabbedFormActivity.intentClass();
        }

        return cls;
    }

    private EditorService getSession() {

        return ServiceRegistry.getInstance().getSessionService();
    }

    private Intent createActivityIntent() {

        Intent intent = new Intent(getAppContext().getActivityContext(), resolveActivityClass());
        intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(this));
        return intent;
    }

    protected AndroidApplicationProvider getAppContext() {

        return AndroidApplicationProvider.getInstance();
    }

    /**
     * Casts the controller model. The constructor sets an EditorContext, so the cast holds unless
     * setModel is later called with another type.
     */
    public EditorContext getAttributes() {
        return (EditorContext) getModel();
    }

    /**
     * Opens the pane with the given id
     *
     * @param paneId The pane ID
     */
    public final void openItem(final String paneId) {

        // Fetches the pane definition for this dialog from the session service and stores its pane
        // under the given id string.
        setAttribute(paneId, getSession().getPaneDef(getDialogHandle(), new PaneId(paneId)).getPane());
    }

    @Override
    public void display() {

        getAppContext().getActivityContext().startActivity(createActivityIntent());
    }

    @Override
    public DialogService getDialogService() {

        return ServiceRegistry.getInstance().getSessionService();
    }
}
