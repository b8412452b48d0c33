/*
 * Ties one activity to the application session and shows that activity's progress dialogs, alerts
 * and toasts by posting runnables through a Handler; it also builds context menus and re-checks
 * the session in refresh. Controllers form a tree: the second constructor stores the parent's
 * root, so a child shares the root's host and handler, and reads and writes finish-on-close,
 * back-pending, pending-result, the stored alert dialog and the refreshing flag on that root.
 * Static fields hold state shared by all instances: whether a session was started, one pending
 * redirection, and the running dialog id. An alert raised by showAlert is kept on the root until
 * getDialogById hands it back for the id passed to showDialog.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import app.controller.Controller;
import app.controller.ControllerListener;
import app.controller.DialogController;
import app.core.Application2;
import app.dialog.client.DialogRedirection;
import app.dialog.client.MenuAction;
import app.dialog.client.RpcClient;

import com.eldato.android.ActionFilter;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.EldatoLog;
import com.eldato.android.DialogHelper;
import com.eldato.android.DismissGuardDialog;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.resources.ColorIds;
import com.eldato.android.resources.DrawableRes;
import com.eldato.gml.GlobalGML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityController {

    private boolean refreshing;
    private boolean finished = false;
    private boolean finishOnClose;
    /**
     * Set by requestBack when goBack runs while an alert is up, so the back step waits for the
     * alert's Continue button.
     */
    private boolean backPending;
    private ActivityHost host;
    private ControllerContext viewContext;
    private Dialog dialog;
    /**
     * Null until runWithErrorHandling first runs; after that its value decides what later calls
     * do.
     */
    private Boolean pendingResult;
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Always a root controller, because the child constructor stores parentController.getRoot(),
     * so each delegation below takes one hop.
     */
    private ActivityController parent;

    public ActivityController(ActivityHost host, ControllerContext viewContext) {
        this.host = host;
        // new Handler() binds to the looper of the calling thread, so this controller must be
        // built on the thread whose queue should run the posted UI work.
        createHandler();
        this.viewContext = viewContext;

        getHost().initProgressBar();

        if (getCvSession() != null) {
            getCvSession().setActivityHolder(getHost());
        }

        // Only a host that is a ControllerListener is told when the view controller closes, and
        // only if a controller resolves for the context's handle.
        if (host instanceof ControllerListener && getViewController() != null) {
            getViewController().addClosingListener((ControllerListener) host);
        }
    }

    public ActivityController(ActivityController parentController, ControllerContext viewContext) {
        // A child creates no Handler and registers nothing with the session; it reuses the
        // parent's activity and handler.
        host = (ActivityHost) parentController.getActivity3();
        handler = parentController.getHandler();
        this.viewContext = viewContext;
        this.parent = parentController.getRoot();
    }

    public static int getAccentColor(Resources resources) {
        return resources.getColor(ColorIds.accent_color_light);
    }

    /**
     * FLAG_SECURE makes Android block screenshots of the window and keep it off non-secure
     * displays, applied only when third-party apps are disabled.
     */
    public static void addSecureFlag(Activity activity) {
        // exit if the application is not initialized yet
        try {
            Application2.getInstance();
        } catch (RuntimeException ex) {
            return;
        }
        if (Application2.getInstance().isThirdPartyAppsDisabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static int getWarningColor(Resources resources) {
        return resources.getColor(ColorIds.warning_color_light);
    }

    /*package*/
    static void beginSession(Activity activity) {
        // The static flag makes createSession run once until endSession clears it, however many
        // activities call this.
        if (sessionStarted == false) {
            sessionStarted = true;
            AppConfigProvider.getInstance().createSession(activity);
        }
    }

    /* package   */
    static void endSession() {
        sessionStarted = false;
    }

    private boolean isBackPending() {
        return parent != null ? parent.isBackPending() : backPending;
    }

    private void requestBack() {
        if (parent != null) {
            parent.requestBack();
        } else {
            backPending = true;
        }
    }

    public static void setPendingSession(DialogRedirection dialogRedirection) {
        pendingSession = dialogRedirection;
    }

    public ControllerContext getViewContext() {
        return viewContext;
    }

    protected Application2 getSession() {
        return Application2.getInstance();
    }

    public Handler getHandler() {
        return handler;
    }

    public ActivityController getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    /**
     * Resolves the handle from the view context through the session's dialog registry; returns
     * null and logs at debug level when nothing matches.
     */
    public Controller getViewController() {
        // an activity started without a controller context (by another app) has no handle
        Controller dialog = getViewControllerHandle() == null ? null : getSession().getDialog(getViewControllerHandle());
        if (dialog == null) {
            EldatoLog.debug("View controller not found for viewControllerHandle: " + getViewControllerHandle());
        }
        return dialog;
    }

    public String getViewControllerHandle() {
        return getViewContext().getViewControllerHandle();
    }

    /**
     * Reports ready only when the provider exists, Application2 is initialized, and both the
     * handle and its controller resolve; any Throwable from the lookup is printed and leaves the
     * result true.
     */
    public boolean isNotReady() {
        boolean notReady = true;
        AndroidApplicationProvider cvSession = getCvSession();
        if (cvSession != null && Application2.isInitialized()) {
            try {
                if (getCvSession() != null && (getViewControllerHandle() != null) && (getViewController() != null)) {
                    notReady = false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return notReady;
    }

    public boolean hasPendingResult() {
        return getPendingResult() != null;
    }

    public boolean isSettingsForm() {
        String contextString = viewContext.getContextString();
        // Plain substring match on the context string, so any context containing the marker counts
        // as the settings form.
        if (contextString != null && contextString.contains("OptionsFormActivity:settings")) {
            return true;
        } else return false;
    }

    /**
     * Compares time since the last RPC call against the client timeout; a last call time of 0 or
     * less means no call yet and never counts as timed out.
     */
    boolean isSessionTimedOut() {
        final long callTime = RpcClient.getLastCallTime();
        boolean sessionTimedOut = false;
        if (callTime > 0) {
            Integer timeoutMinutes = getSession().getClientTimeoutMinutes();
            // Example: a 15-minute timeout gives 15 * 60 * 1000 = 900000 ms; an idle time of
            // 1000000 ms exceeds it, so the session is treated as timed out.
            long localTimeout = timeoutMinutes * 60 * 1000;    // minutes * seconds * millis
            long idleTime = new Date().getTime() - RpcClient.getLastCallTime();
            if (idleTime > localTimeout) {
                sessionTimedOut = true;
            } else {
                sessionTimedOut = false;
            }
            EldatoLog.debug(String.format("Local session time out check idleTime(%d) > localTimeout(%d) = %s", idleTime, localTimeout, sessionTimedOut));
        }
        return sessionTimedOut;
    }

    public boolean isRefreshing() {
        return (getRoot() == this) ? this.refreshing : getRoot().isRefreshing();
    }

    /**
     * After this call the show methods post nothing, because each of them checks finished first.
     */
    public void markFinished() {
        finished = true;
        // dismissed here: hideProgress would skip it, as finished is already set
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void createHandler() {
        handler = new Handler();
    }

    private boolean isFinishOnClose() {
        return parent != null ?
                parent.isFinishOnClose() : this.finishOnClose;
    }

    private Boolean getPendingResult() {
        return parent != null ?
                parent.getPendingResult() : pendingResult;
    }

    private void setPendingResult(Boolean b) {
        if (parent != null)
            parent.setPendingResult(b);
        else
            pendingResult = b;
    }

    private ActivityHost getHost() {
        return host;
    }

    void applyActionBarStyle() {
        Activity activity = getHost().getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                GlobalGML.applyActionBarStyle(actionBar);
            }
        }
    }

    void applyTabLayoutStyle() {
        Activity activity = getHost().getActivity();
        if (activity instanceof TabContainer) {
            TabContainer tabContainer = (TabContainer) activity;
            TabLayout tabLayout = tabContainer.getTabLayout();
            ViewGroup content = tabContainer.getTabContent();
            if (tabLayout != null) {
                GlobalGML.applyTabLayoutStyle(tabLayout, content);
            }
        }
    }

    private Dialog getDialog() {
        return parent != null ? parent.getDialog()
                : dialog;
    }

    private void setFinishOnClose(boolean finishOnClose) {
        if (parent != null)
            parent.setFinishOnClose(finishOnClose);
        else
            this.finishOnClose = finishOnClose;
    }

    private void setDialog(Dialog dialog) {
        if (parent != null)
            parent.setDialog(dialog);
        else
            this.dialog = dialog;
    }

    protected AndroidApplicationProvider getCvSession() {
        return AndroidApplicationProvider.getInstance();
    }

    /**
     * Wraps finish() so that, when run later through a handler, a failure is shown through
     * DialogHelper.showError instead of being thrown out of the runnable.
     */
    public Runnable finishActivity(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    activity.finish();
                } catch (Throwable t) {
                    DialogHelper.showError(t);
                }
            }
        };
    }

    public Activity getActivity3() {
        return getHost().getActivity();
    }

    /** True once finished, or when the host activity is gone or finishing. */
    public boolean isFinishing() {
        return finished || getActivity3() == null || getActivity3().isFinishing();
    }

    /**
     * Returns whether no progress dialog existed at call time; this is read on the calling thread
     * before posting, and is returned even when finished and nothing is posted.
     */
    public boolean showProgressSafe(final String title, final String message) {
        final boolean firstTime = this.progressDialog == null;
        if (!finished) {
            Runnable showProgress = new Runnable() {
                @Override
                public void run() {
                    // Reuses an existing dialog, so calling again while it is up only replaces the
                    // title and message.
                    if (progressDialog == null) {
                        progressDialog = new DismissGuardDialog(getActivity3());
                        progressDialog.setIndeterminate(true);
                        progressDialog.setIcon(getActivity3().getResources().getDrawable(DrawableRes.progress_cell_3));
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    try {
                        progressDialog.show();
                    } catch (OutOfMemoryError oome) {
                        System.gc();
                        System.gc();
                        progressDialog.setIcon(null);
                        progressDialog.show();
                    }
                }
            };
            getHandler().post(showProgress);
        }
        return firstTime;
    }

    /**
     * Returns a runnable that does nothing; the activity argument is not used.
     */
    public Runnable noOpRunnable(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    public void goBack() {
        // While an alert is up, finishOnClose is true, so the back step is only recorded and the
        // alert's Continue button carries it out later.
        if (isFinishOnClose()) {
            requestBack();
        } else {
            getActivity3().finish();
        }
    }

    /**
     * Ends the session's dialogs and returns to the logon screen.
     */
    public void logout() {
        getCvSession().shutdown();
    }

    public void hideProgress() {
        // Posted on the same handler as the show runnables, so it runs after any show posted
        // before it; it skips work once finished, since markFinished already dismissed the dialog.
        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !finished) {
                    try
                    {
                        progressDialog.dismiss();
                    }
                    catch(Exception ex)
                    {

                    }
                    // The field is cleared even when dismiss threw, so the next show builds a
                    // fresh dialog.
                    progressDialog = null;
                }
            }
        };
        getHandler().post(hideRunnable);
    }

    public void showMessage(String title, String message, Drawable icon) {
        SpannableStringBuilder spannedMessage = new SpannableStringBuilder();
        spannedMessage.append(message);
        showAlert(title, spannedMessage, icon);
    }

    public void showAlert(final String title, final SpannableStringBuilder message, final Drawable icon) {
        if (!finished) {
            // Set on the calling thread before posting, so a goBack that comes before the alert
            // appears is already deferred.
            setFinishOnClose(true);
            Runnable showAlertRunnable = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity3())
                                    .setTitle(title)
                                    .setCancelable(false)
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Clearing the flag first means the goBack below
                                            // finishes the activity directly instead of deferring
                                            // again.
                                            setFinishOnClose(false);
                                            if (DialogHelper.isProgressVisible()) {
                                                // Finishes whichever activity the session currently
                                                // holds, which need not be this controller's
                                                // activity.
                                                AndroidApplicationProvider.getInstance().getActivityHolder().getActivity().finish();
                                            } else if (isBackPending()) {
                                                goBack();
                                            }
                                        }
                                    });

                    if (icon != null) {
                        builder.setIcon(icon);
                    }
                    if (message != null) {
                        builder.setMessage(message);
                    }

                    setDialog(builder.create());
                    // Each alert takes the next id, e.g. the first uses 1001 because dialogId
                    // starts at 1000; the dialog stored just above is returned by getDialogById
                    // for that id.
                    getActivity3().showDialog(++dialogId);
                }
            };
            getHandler().post(showAlertRunnable);
        }
    }

    public void showProgress(final String title, final String message) {
        // Unlike showProgressSafe, the dialog is created on the calling thread, and a call made
        // while one exists does nothing.
        if (progressDialog == null && !finished) {
            progressDialog = new DismissGuardDialog(getActivity3());
            Runnable showProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Returns early if the field was cleared before this runnable ran, for example
                    // by markFinished.
                    if (progressDialog == null) {
                        return;
                    }
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setIcon(getActivity3().getResources().getDrawable(DrawableRes.progress_cell_3));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            };
            getHandler().post(showProgressRunnable);
        }
    }

    public void showToast(String message) {
        showToastFor(message, Toast.LENGTH_LONG);
    }

    public void showToastFor(final String message, final int duration) {
        Runnable showToastRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity3(), message, duration).show();
            }
        };
        getHandler().post(showToastRunnable);
    }

    /**
     * Returns the stored alert only for the latest id and clears it, so it is handed out once;
     * after alerts 1001 and 1002, asking for 1001 gives null.
     */
    Dialog getDialogById(int id) {
        Dialog d = null;
        if (id == dialogId) {
            d = getDialog();
            setDialog(null);
        }
        return d;
    }

    /**
     * A null menuDef yields an empty list.
     */
    public List<ModelMenuItem> getContextMenuItems(MenuAction menuDef, String menuLocation, boolean sessionEnabled) {
        List<ModelMenuItem> menuItems = new ArrayList<>();
        if (menuDef != null) {
            for (MenuAction m : menuDef.getMenuDefs()) {
                if ((m.getActionId() == null) && m.getName().equals("CONTEXT_MENU")) {
                    // A child without an action id named CONTEXT_MENU replaces the whole result:
                    // its own items are returned and anything gathered before it is dropped.
                    return getContextMenuItems(m, menuLocation, sessionEnabled);
                } else if (m.isShowOnMenu()) {
                    ModelMenuItem item = new ModelMenuItem(m, getViewControllerHandle(), menuLocation);
                    boolean isExport = ActionFilter.isExportAction(m);

                    // only include actions that are allowed for this device and have an actionId
                    if (AppConfigProvider.getInstance().isAllowed(item) &&
                            (m.getActionId() != null)) {
                        // sessionEnabled selects export actions only, otherwise non-export actions
                        // only; e.g. an allowed export action is left out when sessionEnabled is
                        // false.
                        if (sessionEnabled && isExport) {
                            menuItems.add(item);
                        } else if (!sessionEnabled && !isExport) {
                            menuItems.add(item);
                        }
                    }
                }
            }
        }
        return menuItems;

    }

    public void runWithErrorHandling(Runnable runnable, Runnable postRunnable, String progressTitle, String progressDescription) {
        // Only the first call runs the work: it shows either a progress indicator or a titled
        // progress dialog, then runs postRunnable and records a true result on the root.
        if (!hasPendingResult()) {
            if (progressTitle == null) {
                DialogHelper.runWithProgress(runnable);
            } else {
                DialogHelper.runWithProgressDialog(runnable, null, progressTitle, progressDescription);
            }
            if (postRunnable != null) {
                postRunnable.run();
            }
            setPendingResult(true);
        } else if (!getPendingResult()) {
            try {
                getCvSession().startLogonActivity();
            } catch (Throwable t) {
                t.printStackTrace();
                getActivity3().finish();
            }
        }
    }

    public void refresh(boolean sessionEnabled) {
        // Resets the shared flag on the root each time; it is set again below only when a pending
        // redirection is consumed.
        getRoot().refreshing = false;
        getCvSession().setActivityHolder(getHost());
        applyActionBarStyle();
        applyTabLayoutStyle();

        if (sessionEnabled) {
            // A visible progress indicator or a local timeout both hand control to the host's
            // session-not-found handling instead of continuing the refresh.
            if (DialogHelper.isProgressVisible() || isSessionTimedOut()) {
                getHost().handleSessionNotFound();
            } else {
                if (getViewController() instanceof DialogController) {
                    // A dialog controller that reports it can close makes the refresh end by going
                    // back.
                    if (((DialogController) getViewController()).canClose()) {
                        goBack();
                        return;
                    }
                }

                if (pendingSession != null) {
                    // Stays true after a successful dialog creation until the next refresh resets
                    // it; only a failure clears it here.
                    getRoot().refreshing = true;
                    final DialogRedirection redirection = pendingSession;
                    Runnable createDialog = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Application2.getInstance().createDialog(redirection);
                            } catch (Exception ex) {
                                getRoot().refreshing = false;
                                DialogHelper.showError(ex);
                            }

                        }
                    };
                    // The static redirection is cleared before the runnable is queued, so only one
                    // refresh consumes it.
                    pendingSession = null;
                    DialogHelper.runWithProgressMessage(createDialog, DialogHelper.buildingPageMessage, DialogHelper.wirelessTransferMessage);
                }
            }
        }
    }

    private static boolean sessionStarted;
    private static DialogRedirection pendingSession;
    /**
     * Incremented before each use, so the first alert id is 1001.
     */
    private static int dialogId = 1000;
}
