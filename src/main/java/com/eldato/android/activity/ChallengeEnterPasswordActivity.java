/*
 * A password form whose fields and submit target depend on the boolean intent extra
 * "INTENT_ID_PROMPT_OLD_PASSWORD", which defaults to false. With the flag set, it shows an
 * old-password field plus two new-password fields and calls
 * PasswordChangeController.changePassword. Without it, it shows only the two new-password fields
 * and calls PasswordResetController.resetPassword. Both controllers are casts of the same
 * view-util controller, so only the one matching the flag has to be of that type.
 */
package com.eldato.android.activity;

import app.core.base.data.model.FieldTypes;

import com.eldato.android.resources.RawResources;
import com.eldato.gml.GMLViewBuilder;

import java.util.HashMap;

public class ChallengeEnterPasswordActivity extends GmlViewActivity {


    private com.eldato.android.controller.PasswordChangeController passwordChangeController() {
        return (com.eldato.android.controller.PasswordChangeController) getUtil().getViewController();
    }

    private com.eldato.android.controller.PasswordResetController passwordResetController() {
        return (com.eldato.android.controller.PasswordResetController) getUtil().getViewController();
    }

    @Override
    protected HashMap<String, GMLViewBuilder.GMLPropertySpec> createPropertySpecs() {
        HashMap<String, GMLViewBuilder.GMLPropertySpec> propertySpecs = new HashMap<>();

        // The same flag gates reading "oldPassword" in onContinue, so that binding is looked up
        // only when it was created here.
        if (promptOldPassword()) {
            addStringProperty(propertySpecs, "oldPassword", "Old password",
                    40, FieldTypes.PASSWORD_TYPE, true);
        }

        addStringProperty(propertySpecs, "newPassword1", "New password",
                40, FieldTypes.PASSWORD_TYPE, true);

        addStringProperty(propertySpecs, "newPassword2", "Re-type new password",
                40, FieldTypes.PASSWORD_TYPE, true);

        return propertySpecs;
    }

    @Override
    protected int getGmlResourceId() {
        return RawResources.gml_challenge_enter_password;
    }

    @Override
    public Runnable getBackRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                ChallengeEnterPasswordActivity.this.closeView();
            }
        };
    }

    @Override
    protected void onCancel() {
        closeView();
    }

    @Override
    protected void onContinue() {
        lockInput();
        String oldPassword = promptOldPassword() ?
                (String) getFirstBindingByName("oldPassword").getController().getValue() : null;
        String newPassword1 = (String) getFirstBindingByName("newPassword1").getController().getValue();
        String newPassword2 = (String) getFirstBindingByName("newPassword2").getController().getValue();
        // Both new-password entries are passed through unchanged; this activity does not compare
        // them.
        if (promptOldPassword()) {
            passwordChangeController().changePassword(oldPassword, newPassword1, newPassword2, this);
        } else {
            passwordResetController().resetPassword(newPassword1, newPassword2, this);
        }
    }

    protected boolean promptOldPassword() {
        // The extra is read on every call, so spec creation and submit see the same value as long
        // as the intent is unchanged.
        return getIntent().getBooleanExtra("INTENT_ID_PROMPT_OLD_PASSWORD", false);
    }
}
