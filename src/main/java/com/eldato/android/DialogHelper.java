/*
 * Static UI helpers that show errors, notices, messages and toasts on the current activity and run
 * actions under progress feedback. The application context turns errors into styled text. When
 * tracing is enabled, stack details are appended. The text is then shown as an alert, or for
 * DetailedServerException in a separate popup activity. Progress runners move work off the main
 * thread when called on it. The title-bar indicator uses a shared depth counter, changed only on
 * the main thread, so nested runs keep it visible until the outermost one ends.
 */
package com.eldato.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Window;

import com.eldato.android.activity.ActivityHost;
import com.eldato.android.activity.ErrorPopupActivity;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.util.UiUtil;
import app.core.Application2;
import app.core.DetailedServerException;
import app.core.ServerException;
import app.dialog.client.ErrorMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class DialogHelper {
		
	public static String buildingPageMessage = "Building page";
	public static String refreshingMessage = "Refreshing";
	public static String wirelessTransferMessage = "Wireless transfer...";

	/**
	 * Flag set and read by callers; the progress methods here neither read nor change it.
	 */
	private static boolean progressVisible;
	
	/**
	 * Number of progress runs currently open; never left below zero.
	 */
	private static int progressDepth;
	
	/**
	 * Text and details of a shown error, stored through addEventRecord when tracing is enabled.
	 */
	public static class ErrorInfo {
		public final String message;
		public final String details;
		public ErrorInfo(String message, String details) {
			this.message = message;
			this.details = details;
			new Date();
		}
	}

	public static void prepareDialog() {
		// do nothing
	}

    public static void setProgressVisible(boolean val) {
        progressVisible = val;
    }
	
	private static ActivityHost getCurrentActivityUi() {
        return ((AndroidApplicationProvider) Application2.getInstance().getContext()).getActivityHolder();
	}

	public static boolean isProgressVisible() {
		return progressVisible;
	}

    private static Window getActivityWindow() {
        return AndroidApplicationProvider.getInstance().getActivityHolder().getActivity().getWindow();
    }

    /**
     * Runners call this from background threads; posting to the activity host's handler keeps the
     * counter update and the Window change on the main thread.
     */
    private static void endProgressOnUiThread() {
        if (UiUtil.isMainThread()) {
            endProgress();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    endProgress();
                }
            };
            AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().getHandler().post(runnable);
        }
    }

    /**
     * Hides the indicator only when the depth reaches zero. After two begins, the first end leaves
     * depth 1 with the indicator on, and the second hides it. Extra ends are clamped to zero, so
     * the next begin starts again at 1.
     */
    private static void endProgress() {
        progressDepth--;
        if (progressDepth <= 0) {
            progressDepth = 0;
            Window w = getActivityWindow();
            w.setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
        }
    }

    private static void beginProgressOnUiThread() {
        if (UiUtil.isMainThread()) {
            beginProgress();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    beginProgress();
                }
            };
            AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().getHandler().post(runnable);
        }
    }

    /**
     * Counts first, then turns the indicator on, repeating the window call for each nested run.
     */
    private static void beginProgress() {
        progressDepth++;
        Window w = getActivityWindow();
        w.setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }

    public static void showError(Throwable exc) {
        String msg = Application2.getInstance().getContext().getErrorMessage(exc);
        showTitledError(msg, exc);
	}
	
	public static void showInfoDialog(String title, String msg) {
        prepareDialog();
        ActivityHost activityUi = getCurrentActivityUi();
        activityUi.getUtil().showMessage(title, msg, loadDrawable(DrawableRes.ic_dialog_info));
	}
	
	/**
	 * Logs the stack trace and builds the message from the context's handleException, which must
	 * return a SpannableStringBuilder for the cast to succeed. It then appends tracing details and
	 * picks the display: DetailedServerException opens ErrorPopupActivity through an intent
	 * started from the current activity, and other errors get an alert with the alert icon.
	 */
	public static void showTitledError(String title, Throwable exc) {
        prepareDialog();
		exc.printStackTrace();
		SpannableStringBuilder msg = (SpannableStringBuilder)Application2.getInstance().getContext().handleException(exc);
		appendErrorDetails(msg, exc);
        if (exc instanceof DetailedServerException) {
            Intent intent = ErrorPopupActivity.show2(title,
                    SpannableString.valueOf(msg),
                    DrawableRes.ic_dialog_alert);
            ActivityHost activityUi = getCurrentActivityUi();
            activityUi.getActivity().startActivity(intent);
        } else {
            ActivityHost activityUi = getCurrentActivityUi();
            activityUi.getUtil().showAlert(title, msg, loadDrawable(DrawableRes.ic_dialog_alert));
        }
	}

	public static void showErrorWithMessage(String message, Throwable exc) {
		// A toast with the given text comes first, then showErrorDialog processes the exception.
		showMessage(message);
		showErrorDialog(exc);
	}

	public static void showErrorDialog(Throwable exc) {
        prepareDialog();
		exc.printStackTrace();
		SpannableStringBuilder msg = (SpannableStringBuilder)Application2.getInstance().getContext().handleException(exc);
        appendErrorDetails(msg, exc);
	}
	
	public static void showNotice(ErrorMessage err) {
		showNoticeWithTitle(err.getTitle(), err);
	}
	
	/**
	 * Same flow as showTitledError for an ErrorMessage, always shown as an alert; the details come
	 * from the message's own stack trace.
	 */
	public static void showNoticeWithTitle(String title, ErrorMessage err) {
        prepareDialog();
		SpannableStringBuilder msg = (SpannableStringBuilder)Application2.getInstance().getContext().handleError(err);
		appendErrorDetails(msg, err);
		ActivityHost activityUi = getCurrentActivityUi();
        activityUi.getUtil().showAlert(title, msg, loadDrawable(DrawableRes.ic_dialog_alert));
	}
	
	public static void showAlertDialog(String title, String msg) {
        prepareDialog();
        ActivityHost activityUi = getCurrentActivityUi();
        activityUi.getUtil().showMessage(title, msg, loadDrawable(DrawableRes.ic_dialog_alert));
	}
	
	public static void showMessage(String msg){
		getCurrentActivityUi().getUtil().showToast(msg);
	}

	public static void showStatusMessage(String aTitle, int aColor){
		getCurrentActivityUi().getUtil().showToastFor(aTitle, aColor);
	}
	
	public static void runWithProgress(Runnable action) {
		runWithProgressCallbacks(action, null);
	}
	
	/**
	 * Called on the main thread, the whole sequence moves to a new thread and this call returns at
	 * once; elsewhere it runs inline and returns after the action. In both cases the indicator is
	 * raised before the action, and onDone is posted to the main handler even if the action
	 * throws. The nested finally lowers the indicator even if posting onDone fails.
	 */
	public static void runWithProgressCallbacks(final Runnable action,
			final Runnable onDone) {
		if (UiUtil.isMainThread()){
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						beginProgressOnUiThread();
						if (action != null) action.run();
					} finally {
						try {
							if(onDone != null){
								getCurrentActivityUi().getUtil().getHandler().post(onDone);
							}
						} finally {
							endProgressOnUiThread();
						}
					}
				}
			}).start();
		} else {
			try {
				beginProgressOnUiThread();
				if (action != null) action.run();
			} finally {
				try{
					if(onDone != null){
						getCurrentActivityUi().getUtil().getHandler().post(onDone);
					}
				} finally {
					endProgressOnUiThread();
				}
			}
		}
	}

	public static void runWithProgressMessage(Runnable action, String title,
			String message) {
		runWithProgressDialog(action, null, title, message);
	}
	
	public static void runWithProgressDialog(final Runnable action,
			final Runnable onDone, String title, String msg) {
		// A null msg falls back to wirelessTransferMessage.
		if (msg == null){
			msg = wirelessTransferMessage;
		}
		
		// On the main thread the dialog is shown before a new thread runs the action, and the
		// dialog is hidden whatever the outcome.
		if (UiUtil.isMainThread()){
			final ActivityHost activityUi = getCurrentActivityUi();
			activityUi.getUtil().showProgress(title, msg);
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						// If the action throws, the progress dialog is still dismissed and onDone
						// still posted.
						action.run();
					} finally {
						activityUi.getUtil().hideProgress();
						if(onDone != null){
							getCurrentActivityUi().getUtil().getHandler().post(onDone);
						}
					}
				}
			}).start();	
		} else {
			final ActivityHost activityUi = getCurrentActivityUi();
			// Off the main thread the action runs inline. The dialog is hidden afterwards only
			// when showProgressSafe returned true, and onDone is posted only if the action returns
			// without throwing.
			boolean dlgNotCreated = getCurrentActivityUi().getUtil().showProgressSafe(title,msg);
			try {
				action.run();
			} finally {
				if (dlgNotCreated) activityUi.getUtil().hideProgress();
			}
			if(onDone != null){
				getCurrentActivityUi().getUtil().getHandler().post(onDone);
			}
		}
	}

	/**
	 * Adds nothing unless tracing is enabled. Details come from ServerException.getDetails, a
	 * printed stack trace for other Exceptions, or ErrorMessage.getStackTrace. The event record is
	 * saved before the separator and details are appended, so it holds the plain message text.
	 */
	private static void appendErrorDetails(SpannableStringBuilder buff,
			Object error) {
        AndroidApplicationProvider androidApp = AndroidApplicationProvider.getInstance();
		if (androidApp.isTracingEnabled()) {
			String details = null;
			if (error instanceof ServerException) {
				details = ((ServerException)error).getDetails();
			} else if (error instanceof Exception) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				((Exception)error).printStackTrace(pw);
				details = sw.toString();
			} else if (error instanceof ErrorMessage) {
				details = ((ErrorMessage)error).getStackTrace();
			}
			
			if (details != null){
                androidApp.addEventRecord(new ErrorInfo(buff.toString(), details));
				buff.append("\n**********\n");
                buff.append(details);
            }
		}
	}

	@SuppressWarnings("deprecation") // use of Resources.getDrawable is deprecated
	private static Drawable loadDrawable(int iconId) {
		return getCurrentActivityUi().getActivity().getResources().getDrawable(iconId);
	}
	
}
