package com.eldato.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.controller.Controller;
import app.controller.ControllerListener;
import app.core.Application2;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.WorkbenchActivityLauncher;

/**
 * Base of the session's activities: owns the ActivityController built from the intent's controller
 * context, refreshes it on resume, hands its alerts out as managed dialogs and runs back through
 * its error handling.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityHost, ControllerListener {

    private ActivityController util;
    private boolean extendedResumeBehavior = true;

    /**
     * Ends the session's start state so the next first activity begins a new one.
     */
    public static void destroySession() {
        ActivityController.endSession();
    }

    /**
     * Built on first use. Null while no session is initialized (e.g. after the process was
     * restarted); an intent without a controller context gets an empty one.
     */
    public ActivityController getUtil() {
        if (util == null && Application2.isInitialized()) {
            ControllerContext context = getIntent().hasExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT")
                    ? ControllerContext.fromIntent(getIntent()) : new ControllerContext();
            util = new ActivityController(this, context);
        }
        return util;
    }

    public Application2 getCvApplication() {
        return Application2.getInstance();
    }

    public AndroidApplicationProvider getAndroidApplicationProvider() {
        return AndroidApplicationProvider.getInstance();
    }

    /**
     * The form controller of the activities a WorkbenchActivityLauncher starts.
     */
    public WorkbenchActivityLauncher getEditorViewController() {
        return (WorkbenchActivityLauncher) getUtil().getViewController();
    }

    public Controller getViewController() {
        return getUtil().getViewController();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Finishes the activity when it was recreated without its session or controller; returns true
     * when it did.
     */
    public boolean finishIfCrashout() {
        if (getUtil() == null || getUtil().isNotReady()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Work run off the UI thread when back is pressed.
     */
    protected Runnable getBackRunnable() {
        return getUtil().noOpRunnable(this);
    }

    /**
     * Run after the back work is started; null for none.
     */
    protected Runnable getBackRunnableUi() {
        return getUtil().finishActivity(this);
    }

    /**
     * Resuming then only registers the activity and applies the styles, without the session checks.
     */
    public void disableExtendedResumeBehavior() {
        extendedResumeBehavior = false;
    }

    public void initProgressBar() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    public abstract void handleSessionNotFound();

    /**
     * The activity's controller closed (possibly on a worker thread): leave the activity.
     */
    @Override
    public void onControllerClosing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUtil().goBack();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.addSecureFlag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getUtil() != null) {
            getUtil().refresh(extendedResumeBehavior);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = getUtil() == null ? null : getUtil().getDialogById(id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public void onBackPressed() {
        getUtil().runWithErrorHandling(getBackRunnable(), getBackRunnableUi(), null, null);
    }

    @Override
    public void finish() {
        if (util != null) {
            util.markFinished();
        }
        super.finish();
    }
}
