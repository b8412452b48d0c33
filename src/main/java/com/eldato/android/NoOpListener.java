/*
 * Controller listener and message view whose callbacks do nothing; the constructor argument is
 * ignored.
 */
package com.eldato.android;

import app.controller.ControllerListener;
import app.core.view.MessageView;

public class NoOpListener implements ControllerListener, MessageView {

	public NoOpListener(String aContext) {
	}

	@Override
	public void onControllerClosing() {
		// do nothing
	}

	@Override
	public void show() {
		// do nothing
	}

}
