/*
 * Routes the core ErrorHandler callbacks to DialogHelper, so errors and messages appear as dialogs
 * on the current activity. reportErrorView ignores its argument. Posted actions run under the
 * title-bar progress indicator, or under a titled progress dialog when messages are given.
 */
package com.eldato.android;

import app.core.ErrorHandler;
import app.core.view.MessageView;
import app.dialog.client.ErrorMessage;

public class DialogErrorHandler implements ErrorHandler {

	@Override
	public void handleException(Throwable e) {
		DialogHelper.showError(e);
	}

	@Override
	public void reportException(String title, Throwable exc) {
		DialogHelper.showTitledError(title, exc);
	}
	
	@Override
	public void reportNamedError(String title, ErrorMessage err) {
		DialogHelper.showNoticeWithTitle(title, err);
	}
	
	@Override
	public void showMessage(String title, String msg) {
		DialogHelper.showAlertDialog(title, msg);
	}

	@Override
	public void reportErrorView(MessageView ev) {
		
	}

	@Override
	public void postAction(Runnable action) {
		DialogHelper.runWithProgress(action);
	}
	
	@Override
	public void postActionWithMessages(Runnable action, String title, String message) {
		DialogHelper.runWithProgressMessage(action, title, message);
	}
	
}
