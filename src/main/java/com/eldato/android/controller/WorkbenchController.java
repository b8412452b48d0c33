/*
 * Opens workbench pages in the delegate activity. The workbench list is fetched once behind a
 * progress message and cached, and each open builds the page for the entry at the intent's
 * "launcherIndex"; cleanup drops the cache. startLogon opens a LogonController that returns a
 * result, and openWorkbench and cleanup close it.
 */
package com.eldato.android.controller;

import android.content.Intent;

import app.core.Application2;
import app.core.presenter.PageBuilder;
import app.dialog.client.WorkbenchDef;
import app.dialog.client.WorkbenchInfo;

import app.core.view.MessageView;

import com.eldato.android.activity.WorkDelegateActivity;

public class WorkbenchController extends AbstractActivityLauncher {

    public static String controllerId = "com.eldato.android.w0.a.h";

    private WorkbenchDef workbenches;
    private LogonController logonController;

    public WorkbenchController(MessageView parent) {
        super(controllerId, parent );
    }

    public void startLogon( WorkDelegateActivity activity ) {
        logonController = new LogonController();
        logonController.setReturnResult(true);
        try {
            // Failures opening the logon dialog are only printed to the stack trace.
            getApplication().openDialog(logonController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<?> getActivityClass() {
        return WorkDelegateActivity.intentClass();
    }

    @Override
    protected Intent getIntent() {
        Intent intent = super.getIntent();
        // Replaces inherited flags; REORDER_TO_FRONT brings an existing delegate activity forward
        // instead of starting another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public void openWorkbench( final WorkDelegateActivity activity ) {
        if( logonController != null ) {
            logonController.close();
            logonController = null;
        }
        //
        Intent intent = activity.getIntent();
        // Index into the workbench actions; defaults to 0 when the extra is absent.
        final int index = intent.getIntExtra("launcherIndex", 0);

        // The first call fetches and builds on a runnable posted through the error handler, which
        // also receives any failure; later calls build straight from the cache on the calling
        // thread.
        if( workbenches == null ) {
            final WorkbenchController self = this;
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        workbenches = PageBuilder.fetchForm(self);
                        WorkbenchInfo selected = (WorkbenchInfo) workbenches.getActions().get(index);
                        PageBuilder.buildPage(self, selected);
                    }catch(Throwable t) {
                        Application2.getInstance().getErrorHandler().handleException(t);
                    }
                }
            };
            String title = "Retrieving Workbenches";
            String message = "Building page";
            Application2.getInstance().getErrorHandler().postActionWithMessages(r, title, message);
        } else {
            PageBuilder.buildPage(this, (WorkbenchInfo) workbenches.getActions().get(index));
        }
    }

    /**
     * Drops the fetched workbenches and closes a pending re-logon controller once the delegate
     * activity is done.
     */
    public void cleanup() {
        workbenches = null;
        if( logonController != null ) {
            logonController.close();
            logonController = null;
        }
    }

    @Override
    public void display() {
        // Nothing to do here...
    }
}
