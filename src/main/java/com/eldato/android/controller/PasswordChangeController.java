/*
 * Runs a password change in which the user enters the old password, a new one and a confirmation,
 * and the change is sent as a limited view open. Messages are queued in a list, and each addition
 * calls display(), which shows the messages screen while any are queued. Dismissing that screen
 * clears the queue, and display() then shows the password entry screen again. A successful change
 * finishes the entry screen, shows a notice and closes the controller.
 */
package com.eldato.android.controller;

import android.app.Activity;
import android.content.Intent;

import app.core.DetailedServerException;
import app.core.ServerException;
import app.dialog.client.ErrorMessage2;
import app.dialog.client.Response;

import com.eldato.android.DialogHelper;
import com.eldato.android.NoOpListener;
import com.eldato.android.activity.ChallengeEnterPasswordActivity;
import com.eldato.android.activity.ChallengeUserMessagesActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PasswordChangeController extends AbstractActivityLauncher implements Challenge {

    public static String controllerId = "com.eldato.android.w0.a.j";

    /**
     * Queued text messages; while non-empty, display() shows them before the password form.
     */
    private List<String> messages = new ArrayList<String>();
    private List<ErrorMessage2> challenges = new ArrayList<ErrorMessage2>();

    public PasswordChangeController(String tenantId) {
        super(controllerId, new NoOpListener(controllerId));
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    @Override
	public void close() {
		super.close();
	}
    
    @Override
    public void display() {
    	if( hasMessages() )
            // Display any queued up messages first...
    		getModel().getActivityContext().startActivity(createIntent(ChallengeUserMessagesActivity.class));
    	else
    		getModel().getActivityContext().startActivity(createIntent(ChallengeEnterPasswordActivity.class));

    }

    protected void onPasswordChangeCompleted() {
        DialogHelper.showMessage( "Password change completed normally" );
        close();
    }

    protected boolean hasMessages() { return !messages.isEmpty(); }

    public void resetMessages() {
        messages.clear();
        display();
    }

    private void finishActivity(Activity activity) {
        if( activity != null ) activity.finish();
    }

	@Override
	public List<ErrorMessage2> getChallenges() { return challenges; }

    @Override
    public void dismiss(Activity activity) {
        finishActivity(activity);
        resetMessages(); // clear any messages and re-display...
    }

    public void changePassword(final String oldPassword, final String newPassword, final String confirmPassword, final Activity activity ) {
        // A mismatch never reaches the server; e.g. new "abc" with confirmation "abd" queues the
        // mismatch text and shows it.
        if(!newPassword.equals(confirmPassword)) {
            List<String> messages = Arrays.asList("The new password does not match the re-typed new password.");
            addMessages( messages );
        } else {
        	Runnable r = new Runnable() {
				public void run() {
		            try {
		                // Runs behind a progress message; null passwords are sent as empty strings
		                // and no challenge list is passed.
		                Response response = getApplication().openLimitedView( 
		                		emptyIfNull(oldPassword), emptyIfNull(newPassword), null);
		                // A server-reported exception becomes a queued message, so the user can
		                // retry after dismissing it.
		                if( response.getException() != null ) {
		                	addMessage(response.getException().getMessage());
		                } else {
		                    finishActivity(activity);
		                    onPasswordChangeCompleted();
		                }
		            } catch (Exception e) {
		            	// An exception during the call shows an error and closes the controller,
		            	// ending the flow.
		            	e.printStackTrace();
		                DialogHelper.showError(new DetailedServerException(e.getMessage()));
		    			PasswordChangeController.this.close();
		            }
					
				}
	        };
	        
			DialogHelper.runWithProgressMessage(r, "Working", "please wait");
        }
    }

    protected void addMessage(String message) {
		messages.add(message);
		display();
	}
    
    protected void addMessages(List<String> messages) {
		this.messages.addAll(messages);
		display();
	}
    
    @Override
    protected Intent createIntent(Class<?> clazz) {
        Intent intent = super.createIntent(clazz);
        // Every screen started by this controller is told to prompt for the old password.
        intent.putExtra("INTENT_ID_PROMPT_OLD_PASSWORD", true);
        return intent;
    }

    private String emptyIfNull(String value) {
		return value == null ? "" : value;
	}
	@Override
	protected Class<?> getActivityClass() {
		return null;
	}
}
