/*
 * Walks a user through changing an expired password. onCreate reads the user name from the intent
 * and shows a notice whose Continue opens a dialog with old and new password fields and
 * show-password checkboxes. Submitting runs changePassword under a progress message and posts the
 * outcome back through a Handler: success clears the saved password and goes back, failure reopens
 * the dialog with the typed values and checkbox states kept. Cancel also goes back.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Application2;
import app.core.ErrorHandler;
import app.dialog.client.Response;
import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;

import com.eldato.android.v2.activity.PasswordExpiredActivityV2;

public class PasswordExpiredActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the com.eldato.android.user extra; used for the change request, the saved password
     * and the dialog title.
     */
    private String userName;
    /**
     * These four fields always refer to the widgets of the most recently built dialog;
     * showPasswordDialog replaces them.
     */
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private CheckBox showOldPasswordCheck;
    private CheckBox showNewPasswordCheck;
    /**
     * Bound to the thread that ran onCreate; changePassword posts its success and failure
     * runnables here.
     */
    private Handler handler;

    public static Class<?> intentClass() {
        return PasswordExpiredActivityV2.class;
    }

    @Override
    protected Runnable getBackRunnable() {
        // Back closes the current view controller and shows any error instead of letting it
        // propagate.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    getUtil().getViewController().close();
                } catch (Throwable throwable) {
                    DialogHelper.showError(throwable);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Compared by identity with the current checkboxes, so events from an older dialog's boxes
        // are ignored. A null transformation shows the text; the password transformation masks it.
        if (buttonView == showNewPasswordCheck) {
            if (isChecked) {
                newPasswordField.setTransformationMethod(null);
            } else {
                newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (buttonView == showOldPasswordCheck) {
            if (isChecked) {
                oldPasswordField.setTransformationMethod(null);
            } else {
                oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * Overrides the base handling, so a session-not-found report has no effect on this screen.
     */
    @Override
    public void handleSessionNotFound() {

        // Do nothing
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userName = getIntent().getExtras().getString("com.eldato.android.user");
        handler = new Handler();


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Password expired");
        builder.setMessage("Your password has expired.   To continue you must change your password by entering your existing password and your new password.");
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first password dialog starts empty and masked.
                showPasswordDialog("", false, "", false);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void submitFromDialog() {
        final AppPreferences appPreferences = AppPreferences.getInstance(PasswordExpiredActivity.this);
        Runnable success = new Runnable() {
            @Override
            public void run() {
                // After a successful change the stored password for this user is set to "" before
                // going back.
                appPreferences.savePassword(0, userName, "");
                getUtil().goBack();
            }
        };

        Runnable failure = new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed once its button is pressed, so a failure rebuilds it
                // from the current field values.
                submitPasswordFields();
            }
        };

        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        changePassword(userName, oldPassword, newPassword, success, failure);
    }

    private void submitPasswordFields() {
        // Arguments are read from the old widgets before showPasswordDialog replaces them, which
        // is how typed text and checkbox states carry over.
        showPasswordDialog(oldPasswordField.getText().toString(), showOldPasswordCheck.isChecked(),
                newPasswordField.getText().toString(), showNewPasswordCheck.isChecked());
    }

    public void changePassword(final String userName, final String oldPassword, final String newPassword, final Runnable success, final Runnable failure) {
        final ErrorHandler errorHandler = Application2.getInstance().getErrorHandler();

        DialogHelper.runWithProgressMessage(new Runnable() {
            @Override
            public void run() {
                // The host configuration receives the new password before the change is attempted,
                // whatever the outcome.
                Application2.getInstance().updateHostConfig(userName, newPassword);

                try {
                    String tenantId = Application2.getInstance().getResolvedTenantId();
                    Response changePasswordResult = Application2.getInstance().changePasswordAndCreateSession(tenantId, userName, oldPassword, newPassword);

                    // A response exception and a thrown Throwable are handled alike: failure is
                    // posted first, then the error is reported.
                    if (changePasswordResult.hasException()) {
                        if (failure != null) {
                            handler.post(failure);
                        }
                        errorHandler.reportNamedError("Change Password Error", changePasswordResult.getException());
                    } else {
                        // State is reset before success is posted.
                        getCvApplication().getContext().resetState();
                        if (success != null) {
                            handler.post(success);
                        }
                    }
                } catch (final Throwable t) {
                    if (failure != null) {
                        handler.post(failure);
                    }
                    errorHandler.reportException("Change Password Error", t);
                }
            }
        }, "Change Password", "Wireless transfer...");
    }

    private void showPasswordDialog(String oldPassword, boolean oldPasswordChecked, String newPassword,
                                    boolean newPasswordChecked) {
        LinearLayout view = new LinearLayout(this);
        // 1 is LinearLayout.VERTICAL; below, -1 and -2 are MATCH_PARENT width and WRAP_CONTENT
        // height.
        view.setOrientation(1);
        TextView textView = new TextView(this);
        textView.setText("Original password");
        this.oldPasswordField = new EditText(this);
        this.oldPasswordField.setText(oldPassword);
        this.showOldPasswordCheck = new CheckBox(this);
        this.showOldPasswordCheck.setText("Show original password");
        this.showOldPasswordCheck.setOnCheckedChangeListener(this);
        // setChecked(true) fires the listener set just above, which unmasks the field; an
        // unchecked box fires nothing, hence the explicit masking below.
        this.showOldPasswordCheck.setChecked(oldPasswordChecked);
        TextView textView2 = new TextView(this);
        textView2.setText("New password");
        this.newPasswordField = new EditText(this);
        this.newPasswordField.setText(newPassword);
        this.showNewPasswordCheck = new CheckBox(this);
        this.showNewPasswordCheck.setText("Show new password");
        this.showNewPasswordCheck.setOnCheckedChangeListener(this);
        this.showNewPasswordCheck.setChecked(newPasswordChecked);

        if (!oldPasswordChecked) {
            this.oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        this.showOldPasswordCheck.setOnCheckedChangeListener(this);

        if (!newPasswordChecked) {
            this.newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        this.showNewPasswordCheck.setOnCheckedChangeListener(this);
        view.addView(textView, -1, -2);
        view.addView(this.oldPasswordField, -1, -2);
        view.addView(this.showOldPasswordCheck, -1, -2);
        view.addView(textView2, -1, -2);
        view.addView(this.newPasswordField, -1, -2);
        view.addView(this.showNewPasswordCheck, -1, -2);
        new AlertDialog.Builder(getActivity())
                .setTitle("Password Expired for: " + userName).
                setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The change starts with whatever is typed, empty fields included.
                        submitFromDialog();
                    }
                }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the screen without attempting a change.
                        getUtil().goBack();
                    }
                }).setView(view).create().show();
    }
}
