/*
 * Receives errors and messages for display; the application object sends dialog-reopen failures to
 * handleException and plain messages to showMessage with a null first argument.
 */
package app.core;

import app.core.view.MessageView;
import app.dialog.client.ErrorMessage;

public interface ErrorHandler {
	void reportException(String message, Throwable e);

	void showMessage(String message, String text);

	void postActionWithMessages(Runnable runnable, String string, String string2);

	void postAction(Runnable runnable);

	void reportNamedError(String errorText, ErrorMessage errorMessage);

	void reportErrorView(MessageView errorDisplay);

	void handleException(Throwable t);

}
