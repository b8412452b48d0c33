package com.eldato.android.activity;

import android.app.Activity;

/**
 * The activity side that an ActivityController works for: the session keeps the current one as its
 * activity holder.
 */
public interface ActivityHost {

    Activity getActivity();

    ActivityController getUtil();

    void initProgressBar();

    void handleSessionNotFound();
}
