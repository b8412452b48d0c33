/*
 * Routes a tapped notification. It marks the session expired, then starts the NextActivityProvider
 * intent class when no activity is alive or held, goes home when the current activity is that
 * provider, and otherwise refreshes the session asynchronously. It finishes itself in every case.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eldato.android.ActivityTracker;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.v2.activity.NotificationActivityV2;

public class NotificationRouterActivity extends Activity {

    private static String LOG_TAG = "ELDATO-MSG";

    /**
     * Returns null when the provider or its activity holder is missing.
     */
    private Activity getCurrentActivity() {
        Activity result = null;
        if (AndroidApplicationProvider.getInstance() != null && AndroidApplicationProvider.getInstance().getActivityHolder() != null) {
            result = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();
        }
        return result;
    }
    public static Class<?> getNotificationActivityClass() {
        return NotificationActivityV2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationProvider.setSessionExpired();
        Log.d(LOG_TAG, "(NotificationActivity) ApplicationLifeCycleManager.getTotalActivityCount(): " + ActivityTracker.getAliveActivityCount());
        Log.d(LOG_TAG, "(NotificationActivity) AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity(): " + getCurrentActivity());


        // Either condition alone is handled as a cold start.
        if (ActivityTracker.getAliveActivityCount() == 0 || getCurrentActivity() == null) {
            Intent intent = new Intent(this, NextActivityProvider.intentClass());
            startActivity(intent);
        } else {

            if (getCurrentActivity() instanceof NextActivityProvider) {
                AndroidApplicationProvider.getInstance().startHomeActivity();
            } else {
                // Jump back to the current activity
                AndroidApplicationProvider.getInstance().refreshSessionAsync(true);
            }


        }
        // Reached from every branch, so this router does not stay on the back stack.
        finish();
    }

}
