/*
 * Reads the user, password and prompt from the intent extras and shows a code dialog that cannot
 * be dismissed without a choice. Submitting runs the second logon through
 * DialogHelper.runWithProgressMessage. A response carrying an exception shows it and reopens the
 * dialog through the controller's handler. A good response is passed to a new LogonController
 * before the screen goes back. Cancel goes back without logging on.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import app.core.Application2;
import app.dialog.client.LoginResponse;

import com.eldato.android.DialogHelper;
import com.eldato.android.controller.LogonController;
import com.eldato.android.v2.activity.TwoFactorAuthenticationActivityV2;

/**
 * Answers the server's authentication challenge: asks for the code with the server's prompt, logs
 * on again with the user, password and code, and continues the logon with that response. A
 * rejected code shows the notice and asks again.
 */
public class TwoFactorAuthActivity extends BaseActivity {

    private String user;
    private String password;
    private String prompt;

    public static Class<?> intentClass() {
        return TwoFactorAuthenticationActivityV2.class;
    }

    @Override
    public void handleSessionNotFound() {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getStringExtra("com.eldato.android.user");
        password = getIntent().getStringExtra("com.eldato.android.password");
        // The prompt is the server's challenge text, shown as the dialog message.
        prompt = getIntent().getStringExtra("com.eldato.android.prompt");
        showCodeDialog();
    }

    private void showCodeDialog() {
        final EditText codeField = new EditText(this);
        // Not cancelable, so back or an outside tap cannot leave the dialog; only Continue or
        // Cancel closes it.
        new AlertDialog.Builder(this)
                .setTitle("Authentication for: " + user)
                .setMessage(prompt)
                .setView(codeField)
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitCode(codeField.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getUtil().goBack();
                    }
                }).create().show();
    }

    private void submitCode(final String code) {
        DialogHelper.runWithProgressMessage(new Runnable() {
            @Override
            public void run() {
                try {
                    String tenantId = Application2.getInstance().getResolvedTenantId();
                    // The same tenant, user and password as the first logon, plus the entered
                    // code.
                    final LoginResponse response = Application2.getInstance().changeLimitedAccess(tenantId, user, password, code);
                    if (response.hasException()) {
                        DialogHelper.showNoticeWithTitle("Logon Error", response.getException());
                        // The dialog is rebuilt through the handler rather than directly from this
                        // runnable, giving the user another try.
                        getUtil().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showCodeDialog();
                            }
                        });
                    } else {
                        // The accepted response completes the logon before this screen is left.
                        new LogonController().logonWithResult(response);
                        getUtil().goBack();
                    }
                } catch (Throwable t) {
                    // An exception thrown here only shows the error; the code dialog is not shown
                    // again.
                    DialogHelper.showTitledError("Logon Error", t);
                }
            }
        }, "Logon", DialogHelper.wirelessTransferMessage);
    }
}
