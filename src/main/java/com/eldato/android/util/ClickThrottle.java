/*
 * Counts taps within a window of one second from the first tap. It reports true once maxTaps is
 * reached, but only when diagnostics is on in AppPreferences.
 */
package com.eldato.android.util;

import android.app.Activity;

import com.eldato.android.AppPreferences;

public class ClickThrottle {
    private boolean enabled = false;
    private long lastTapTime;
    private int tapCount;
    private int maxTaps;

    public ClickThrottle(Activity activity, int maxTaps) {
        this.enabled = AppPreferences.getInstance(activity).isDiagnostics();
        this.maxTaps = maxTaps;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean registerTap() {
        boolean exceededRate = false;
        // With maxTaps 3, the first tap opens the window with a count of 1. Taps at 300 ms and 600
        // ms bring the count to 3, which returns true and clears the state.
        if ((System.currentTimeMillis() - lastTapTime) < 1000) {
            tapCount++;
            if (tapCount >= maxTaps) {
                exceededRate = true;
                lastTapTime = 0;
                tapCount = 0;
            }
        } else {
            lastTapTime = System.currentTimeMillis();
            tapCount = 1;
        }

        return exceededRate && enabled;
    }
}
