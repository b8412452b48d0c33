/*
 * Keeps process-wide counts of activities by adjusting static counters from the platform lifecycle
 * callbacks, so any class can ask how many activities exist or whether one is in the foreground.
 * The counts reflect only callbacks received after an instance is registered with the application.
 */
package com.eldato.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	private static int aliveCount;
	private static int startedCount;
    private static int resumedCount;

	public static int getAliveActivityCount() {
		return aliveCount;
	}

    /**
     * True while at least one activity has received onActivityResumed without a matching
     * onActivityPaused.
     */
    public static boolean isActivityResumed() {
        return resumedCount > 0;
    }

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		aliveCount++;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		aliveCount--;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumedCount--;
	}

	@Override
	public void onActivityResumed(Activity activity) {
        resumedCount++;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
	}

}
