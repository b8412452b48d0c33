/*
 * Launches the app console activity under a fixed controller id; its no-op listener is named with
 * BrandingDownloadLauncher's tag rather than that id.
 */
package com.eldato.android.controller;

import com.eldato.android.NoOpListener;
import com.eldato.android.activity.AppConsoleActivity;

public class StartController extends AbstractActivityLauncher {

    public static String controllerId = "com.eldato.android.w0.a.i";

    public StartController() {
        super(controllerId, new NoOpListener(BrandingDownloadLauncher.TAG));
    }

    @Override
    protected Class<?> getActivityClass() {
        return AppConsoleActivity.intentClass();
    }
}
