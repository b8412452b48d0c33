package com.eldato.android.activity;

/**
 * Marks the start screens, which lead on to the next activity without a session of their own;
 * intentClass() is the activity a fresh start opens.
 */
public interface NextActivityProvider {

    static Class<?> intentClass() {
        return LogonActivity.intentClass();
    }
}
