package com.eldato.android.component;

/**
 * Listener notified of pending change activity.
 */
public interface PendingChangeListener {
	/**
	 * Called when pending change activity occurs.
	 */
	void onPendingChangeActivity();
}
