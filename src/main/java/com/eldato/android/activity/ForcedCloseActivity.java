/*
 * Shows the forced-closed layout, navigates back at once, and about two seconds later calls
 * shutdown2 on the application provider. A plain thread does the waiting and posts the shutdown to
 * uiHandler, which is bound to the thread that created the activity.
 */
package com.eldato.android.activity;

import android.os.Bundle;
import android.os.Handler;

import com.eldato.android.resources.LayoutResources;
import com.eldato.android.v2.activity.ForcedCloseActivityV2;

public class ForcedCloseActivity extends BaseActivity {

	final Handler uiHandler = new Handler();

	public static Class<?> intentClass() {
		return ForcedCloseActivityV2.class;
	}

	protected void scheduleRestart() {
		final Runnable restartTask = new Runnable() {
			@Override
			public void run() {
				getAndroidApplicationProvider().shutdown2();
			}
		};

		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Posted in the finally block, so the shutdown still runs if the sleep is
					// interrupted.
					uiHandler.post(restartTask);
				}
			}
		};
		t.start();
	}

	@Override
	public void handleSessionNotFound() {
		getUtil().goBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.forced_closed);
		scheduleRestart();
		getUtil().goBack();
	}
}
