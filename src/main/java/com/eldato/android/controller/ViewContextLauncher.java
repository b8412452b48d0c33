/*
 * Prepares a WorkbenchActivityLauncher before an activity opens a form or list pane. Each launch
 * method stores the item definition on the launcher, picks a model context and attaches a
 * presenter. It then returns a ControllerContext naming the launcher, the dialog key, the pane id
 * text and the caller's context string, ready for the intent extras.
 */
package com.eldato.android.controller;

import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.RecordListContext;
import app.core.presenter.ListPresenter;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.DialogHandle;
import app.dialog.client.FormModelComponent;
import app.dialog.client.ItemDef;
import app.dialog.client.PaneId;

/**
 * Utility class for launching ViewControllers as Activities.
 */
public class ViewContextLauncher {

    /**
     * Single shared launcher whose attributes every launch call changes, so one launch can
     * overwrite what an earlier one stored.
     */
    private WorkbenchActivityLauncher launcher;

    public ViewContextLauncher(
            WorkbenchActivityLauncher launcher) {

        this.launcher = launcher;
    }

    /**
     * Only reads the launcher's title and the dialog, so launchForm and launchPanel call it last,
     * after the launcher is configured.
     */
    public ControllerContext buildContext(FormModelComponent model, ItemDef itemDef, String contextString) {

        DialogHandle dialog = model.getRedirection().getDialogHandle();
        ControllerContext context = new ControllerContext(launcher);
        context.setModelHandle(Application2.keyOf(dialog));
        context.setPaneId(Application2.extractText(itemDef.getPaneId()));
        context.setContextString(contextString);
        return context;
    }

    public ControllerContext launchForm(FormModelComponent model, ItemDef itemDef, String contextString) {

        DialogHandle dialog = model.getRedirection().getDialogHandle();
        launcher.setAttributeByType(itemDef.getPaneId(), itemDef);

        EditorContext ec = null;
        // Only the launcher's own dialog (same handle value) reuses the launcher's model, and that
        // model must then be an EditorContext or the cast throws.
        if (launcher.getModel().getSource().getHandleValue() ==
                dialog.getHandleValue()) {
            ec = (EditorContext) launcher.getModel();
        } else {
            ec = new EditorContext(model.getRedirection());
        }
        new LargeBinaryPresenter(launcher, ec, model.getRedirection().getEditorModelDetails());
        return buildContext(model, itemDef, contextString);
    }

    /**
     * Same flow as launchForm but for list panes. The item is stored under the separate
     * detailPaneId rather than under the item's own pane id, and the presenter is built from the
     * query model details instead of the editor details.
     */
    public ControllerContext launchPanel(FormModelComponent model, PaneId detailPaneId, ItemDef itemDef, String contextString) {

        DialogHandle dialog = model.getRedirection().getDialogHandle();
        launcher.setAttributeByType(detailPaneId, itemDef);

        RecordListContext ec = null;
        // Reuse needs the launcher's own dialog, and the launcher's model must then be a
        // RecordListContext or the cast throws.
        if (launcher.getModel().getSource().getHandleValue() == dialog.getHandleValue()) {
            ec = (RecordListContext) launcher.getModel();
        } else {
            ec = new RecordListContext(model.getRedirection());
        }
        new ListPresenter(launcher, ec, model.getRedirection().getQueryModelDetails());
        return buildContext(model, itemDef, contextString);
    }
}
