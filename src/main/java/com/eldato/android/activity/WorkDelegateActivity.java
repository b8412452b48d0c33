/*
 * Walks a WorkbenchController through logon, opening the workbench and finishing, one step per
 * onResume, using a small state machine. onCreate starts the session, registers the helper
 * controller with the application and resets the state to REQUEST_SESSION. handleSessionNotFound
 * jumps straight to FINISH, so the next resume ends the activity and cleans up the helper.
 */
package com.eldato.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.core.Application2;

import com.eldato.android.NoOpListener;
import com.eldato.android.controller.WorkbenchController;
import com.eldato.android.v2.activity.WorkDelegateActivityV2;

/*
 * This Activity is for controlling the associated WorkbenchController lifecycle
 */
public class WorkDelegateActivity extends BaseActivity {

    /**
     * States run in declared order; DONE is terminal and only logs.
     */
    private enum LifeCycle {REQUEST_SESSION, PERFORM_TASK, FINISH, DONE};
    private WorkbenchController lifecycleHelper = new WorkbenchController(new NoOpListener(WorkbenchController.controllerId));
    private LifeCycle state = LifeCycle.REQUEST_SESSION;

    private boolean isSessionReady() {
        return !Application2.getInstance().isExpired() && Application2.getInstance().getSessionContext() != null;
    }

    public static Class<?> intentClass() {
        return WorkDelegateActivityV2.class;
    }

    @Override
    public void handleSessionNotFound() {
        state = LifeCycle.FINISH;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        Log.d("eldato", "WorkDelegateActivity.onActivityResult executed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the session exists before the base activity sets up.
        ActivityController.beginSession(this);
        disableExtendedResumeBehavior();
        state = LifeCycle.REQUEST_SESSION;
        Log.d("eldato", "WorkDelegateActivity.onCreate executed");
        try {
            // A failed registration is printed and creation continues.
            getCvApplication().addDialog(lifecycleHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When a session is already usable, logon is skipped: the state becomes PERFORM_TASK and
        // the branch below opens the workbench in this same resume.
        if (state == LifeCycle.REQUEST_SESSION && isSessionReady()) {
            this.state = LifeCycle.PERFORM_TASK;
        }

        if (state == LifeCycle.REQUEST_SESSION) {
            // Advanced before startLogon, so returning from logon resumes into the workbench step.
            this.state = LifeCycle.PERFORM_TASK;
            lifecycleHelper.startLogon(this);
        } else if (state == LifeCycle.PERFORM_TASK) {
            this.state = LifeCycle.FINISH;
            // load the workbench; the next resume finishes this Activity
            lifecycleHelper.openWorkbench(this);
        } else if (state == LifeCycle.FINISH) {
            // Setting DONE before finish means any later resume only logs.
            this.state = LifeCycle.DONE;
            finish();

            // cleanup
            lifecycleHelper.cleanup();
        } else if (state == LifeCycle.DONE) {
            Log.d("eldato", "WorkDelegateActivity.onResume - LifeCycle.DONE");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
