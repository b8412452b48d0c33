/*
 * Shows the challenge's messages as HTML in one text-block field. On continue or back, it asks the
 * Challenge controller to dismiss. onViewBuilt collects the challenge errors' messages followed by
 * the plain messages, wraps each in a paragraph, and sets the parsed result on the field's
 * LinkifyTextController. Only cancel closes the view directly.
 */
package com.eldato.android.activity;

import android.text.Html;

import app.core.base.data.model.FieldTypes;
import app.dialog.client.ErrorMessage2;

import com.eldato.android.field.LinkifyTextController;
import com.eldato.android.resources.RawResources;
import com.eldato.gml.GMLViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeUserMessagesActivity extends GmlViewActivity {

    private com.eldato.android.controller.Challenge getChallenge() {
        return (com.eldato.android.controller.Challenge) getUtil().getViewController();
    }

    @Override
    protected HashMap<String, GMLViewBuilder.GMLPropertySpec> createPropertySpecs() {
        HashMap<String, GMLViewBuilder.GMLPropertySpec> propertySpecs = new HashMap<>();

        addStringProperty(propertySpecs, "messages", "Messages",
                2000, FieldTypes.TEXT_BLOCK_TYPE, false);

        return propertySpecs;
    }

    @Override
    protected int getGmlResourceId() {
        return RawResources.gml_challenge_user_messages;
    }

    @Override
    public Runnable getBackRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Back runs continue rather than closing, so it dismisses the challenge the same
                // way the continue action does.
                ChallengeUserMessagesActivity.this.onContinue();
            }
        };
    }

    @Override
    protected void onCancel() {
        closeView();
    }

    @Override
    protected void onContinue() {
        // lockInput is posted to the content view's queue, so it runs later, after the dismiss
        // call below has been made.
        findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                lockInput();
            }
        });
        getChallenge().dismiss(this);
    }

    @Override
    protected void onViewBuilt() {
        // The "messages" binding must be backed by a LinkifyTextController, or this cast throws.
        LinkifyTextController controller = ((LinkifyTextController)
                getFirstBindingByName("messages").getController());
        controller.getTextView().setText(Html.fromHtml(buildMessageHtml()));
    }

    protected List<String> collectMessages() {
        List<String> allMessages = new ArrayList<String>();
        for (ErrorMessage2 challengeError : getChallenge().getChallenges()) {
            allMessages.add(challengeError.getMessage());
        }
        allMessages.addAll(getChallenge().getMessages());
        return allMessages;
    }

    protected String buildMessageHtml() {
        StringBuffer messageBuffer = new StringBuffer();
        for (String message : collectMessages()) {
            // Messages are inserted as given, so any markup inside them is interpreted; ["A", "B"]
            // becomes "<p>A</p><p>B</p>".
            messageBuffer.append("<p>" + message + "</p>");
        }
        return messageBuffer.toString();
    }
}
