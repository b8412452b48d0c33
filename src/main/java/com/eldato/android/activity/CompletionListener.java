/*
 * Callback told whether an operation succeeded (true) or failed.
 */
package com.eldato.android.activity;

public interface CompletionListener {
	void onComplete(boolean success);
}
