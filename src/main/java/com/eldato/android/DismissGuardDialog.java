/*
 * A progress dialog that ignores touches outside it. Back closes it only when the analytics flag
 * was on at construction and RpcClient.abortCurrentTransport() returns true; the abort is not
 * attempted when the flag was off.
 */
package com.eldato.android;

import android.app.Activity;
import android.app.ProgressDialog;

import app.dialog.client.RpcClient;

public class DismissGuardDialog extends ProgressDialog {

    private boolean dismissible;

    public DismissGuardDialog(Activity context) {
        super(context);
        dismissible = AppConfigProvider.getInstance().isAnalyticsEnabled();
        this.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onBackPressed() {

        if (dismissible && RpcClient.abortCurrentTransport()) {
            super.onBackPressed();
        }
    }
}
