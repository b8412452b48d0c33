/*
 * Callbacks the application object uses to reach the UI: building query and editor dialogs from a
 * redirection, resetting state, shutting down, and naming the app for login.
 */
package app.core;

import app.controller.DialogController;
import app.core.view.MessageView;
import app.dialog.client.DialogRedirection;
import app.dialog.client.ErrorMessage;

public interface DialogService {
	Object handleError(ErrorMessage m);

	MessageView getMessageView(String name);
	
	String getErrorMessage(Throwable ex);
	
	DialogController createDialogForKey(DialogRedirection dialogRedirection, String dialogLaunchMessage);
	DialogController createDialogForValue(DialogRedirection dialogRedirection, String message, Object object);
	String getAppName();
	DialogController createQuery(DialogRedirection dialogRedirection);
	DialogController createEditor(DialogRedirection dialogRedirection);
	/**
	 * Called from onDialogClosed when no dialogs remain on the stack and the application is still
	 * running.
	 */
	void resetState();
	Object handleException(Throwable exception);
	void shutdown();
}
