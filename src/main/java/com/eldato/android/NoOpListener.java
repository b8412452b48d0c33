package com.eldato.android;

import app.core.client.api.events.Listener;

/**
 * Listener whose completion callback does nothing. The context argument is ignored.
 */
public class NoOpListener implements Listener {

	public NoOpListener(String aContext) {
	}

	@Override
	public void onComplete() {
		// do nothing
	}

}
