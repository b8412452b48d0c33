/*
 * A form screen with one string field, "email". Continue locks input and hands the entered value,
 * together with this activity, to the PasswordResetController held by the view util. Back and
 * cancel both close the view.
 */
package com.eldato.android.activity;

import com.eldato.android.resources.RawResources;
import com.eldato.gml.GMLViewBuilder;

import java.util.HashMap;

public class ChallengeEnterEmailActivity extends GmlViewActivity {

    private com.eldato.android.controller.PasswordResetController controller() {
        // The cast throws ClassCastException if the util holds a controller of another type.
        return (com.eldato.android.controller.PasswordResetController)
                getUtil().getViewController();
    }

    @Override
    protected HashMap<String, GMLViewBuilder.GMLPropertySpec> createPropertySpecs() {
        HashMap<String, GMLViewBuilder.GMLPropertySpec> propertySpecs = new HashMap<>();

        addStringProperty(propertySpecs, "email", "Your answer",
                400, true);

        return propertySpecs;
    }

    @Override
    protected int getGmlResourceId() {
        return RawResources.gml_challenge_email;
    }

    @Override
    public Runnable getBackRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                ChallengeEnterEmailActivity.this.closeView();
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
        // The value is read from the first binding named "email", the key registered in
        // createPropertySpecs.
        String email = (String) getFirstBindingByName("email").getController().getValue();
        controller().submitEmail(email, this);
    }

    @Override
    protected void onViewBuilt() {
        // No custom actions required...
    }
}
