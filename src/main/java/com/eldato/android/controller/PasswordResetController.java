/*
 * Runs a forgot-password or expiring-password flow as a series of server challenges. Each server
 * response fills challengeItems with questions to answer and challenges with user messages.
 * display() shows messages first, then the screen for the first requested challenge still
 * unanswered, and closes the controller when neither remains. Answers are stored on the items and
 * marked completed by type, and once none is open the items go back to the server through
 * performPasswordEvent. The activity field holds the one screen currently shown, which is finished
 * whenever another replaces it.
 */
package com.eldato.android.controller;

import android.app.Activity;
import android.content.Intent;

import app.core.Application2;
import app.core.DetailedServerException;
import app.core.ServerException;
import app.dialog.client.ChallengeResponse;
import app.dialog.client.ErrorMessage2;

import com.github.openjson.JSONException;

import com.eldato.android.DialogHelper;
import com.eldato.android.activity.ChallengeEnterEmailActivity;
import com.eldato.android.activity.ChallengeUserMessagesActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public class PasswordResetController extends AbstractActivityLauncher implements Challenge {
	/**
	 * Challenge types this controller can answer; a response carrying any other type fails unless
	 * user messages come with it.
	 */
	private static final String[] requiredChallenges = { "EMAIL_ADDRESS_REQUIRED" };
	/**
	 * No optional challenges, so pendingChallenges stays empty unless addPendingChallenge is
	 * called.
	 */
	private static final String[] noChallenges = { };

	/**
	 * pass1 is the first request, made from show(); passN is each later submission, after which
	 * display() is called while challenges remain.
	 */
	public enum PasswordStep { 
		pass1,
		passN,
	}
	public enum PasswordEventType { 
		expiring,
		forgot
	}

	private PasswordEventType eventType;
	private String userName;
	/**
	 * The screen now shown; finished and cleared by dismissActivity, swapped by replaceActivity.
	 */
	private Activity activity;
	private String oldPassword;
	private String newPassword;

	private List<String> messages = new ArrayList<>();
	private List<ErrorMessage2> challenges = new ArrayList<>();
	private List<app.dialog.client.Challenge> challengeItems = new ArrayList<>();

	private ArrayList<String> requestedChallenges = new ArrayList<>();

	/**
	 * When true, dismissing a screen clears the challenge lists and resubmits instead of
	 * continuing.
	 */
	private boolean dialogPending;
	/**
	 * Challenge types already answered; findChallenge, findRequestedChallenge and
	 * hasUnansweredChallenge skip items of these types.
	 */
	private ArrayList<String> completedChallenges = new ArrayList<>();
	private ArrayList<String> pendingChallenges = new ArrayList<>();

	/**
	 * Returns the resolved tenant id, which performPasswordEvent passes as the first argument of
	 * openView.
	 */
	private String loadUserName() {
		return Application2.getInstance().getResolvedTenantId();
	}

	protected PasswordResetController() {
		// Every list field is created empty at its declaration, so show() and the other methods
		// can use them directly.
		super(null, null);
	}

	protected void addRequiredChallenges() {
		for (String challenge : requiredChallenges)
			addRequested(challenge);
	}

	protected void addOptionalChallenges() {
		for (String challenge : noChallenges)
			addPendingChallenge(challenge);
	}

	/**
	 * Resets completed to exactly the pending types, so answers marked by markCompleted are
	 * dropped; with no pending types this empties it.
	 */
	protected void recordCompletedChallenges() {
		completedChallenges.clear();
		for (String challenge : pendingChallenges)
			markCompleted(challenge);
	}

	public boolean isExpiring() {
		return eventType == PasswordEventType.expiring;
	}

	public boolean isForgot() {
		return eventType == PasswordEventType.forgot;
	}

	protected boolean isDialogPending() {
		return dialogPending;
	}

	/**
	 * Runs passN behind a progress message; a server, I/O or JSON failure shows an error and
	 * closes.
	 */
	protected void submitNewPassword() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					PasswordResetController.this.performPasswordEvent(PasswordStep.passN);
				} catch (ServerException | IOException | JSONException e) {
					e.printStackTrace();
					DialogHelper.showError(new DetailedServerException(e.getMessage()));
					PasswordResetController.this.close();
				}
			}
		};
		DialogHelper.runWithProgressMessage(r, "Working", "please wait");
	}

	@Override
	public List<ErrorMessage2> getChallenges() {
		return challenges;
	}

	@Override
	public List<String> getMessages() {
		return messages;
	}

	@Override
	public void close() {
		super.close();
	}

	protected Class<?> getActivityFor(String challengeId) {
		if (challengeId.equals("EMAIL_ADDRESS_REQUIRED")) {
			return ChallengeEnterEmailActivity.class;
		} else
			return null;
	}

	/**
	 * Returns the first unanswered item of this type, or null when every item of that type is
	 * answered or none exists.
	 */
	protected app.dialog.client.Challenge findChallenge(String challengeId) {
		for (app.dialog.client.Challenge challenge : challengeItems) {
			if (!completedChallenges.contains(challenge.getChallengeType())) {
				if (challenge.getChallengeType().equals(challengeId))
					return challenge;
			}
		}
		return null;
	}

	@Override
	@SneakyThrows
	public void show() {
		super.show();
		addRequiredChallenges();
		addOptionalChallenges();
		recordCompletedChallenges();
		try {
			if (isForgot()) {
				Application2.getInstance().updateHostConfig(getUserName(), null);
			}
			performPasswordEvent(PasswordStep.pass1);
		} catch (Exception e) {
			ServerException.throwFromException(e);
		}
	}

	@Override
	public void display() {
		// The previous screen is finished before the next one starts, so only one challenge screen
		// is open at a time.
		dismissActivity();
		if (hasChallenges() || hasMessages())
			getModel().getActivityContext().startActivity(createIntent(ChallengeUserMessagesActivity.class));
		else {
			// With no messages queued, the first requested and unanswered challenge is asked; e.g.
			// an open EMAIL_ADDRESS_REQUIRED item opens the email screen, and with none left the
			// controller closes.
			app.dialog.client.Challenge challenge = findRequestedChallenge();
			if (challenge != null)
				getModel().getActivityContext().startActivity(
						createChallengeIntent(getActivityFor(challenge.getChallengeType()), challenge.getChallengeType()));
			else
				close();
		}
	}

	protected void onPasswordResetCompleted() {
		if (isForgot())
			DialogHelper.showMessage("Forgot password completed normally");
		else
			DialogHelper.showMessage("Reset password completed normally");
		close();
	}

	protected app.dialog.client.Challenge findRequestedChallenge() {
		for (app.dialog.client.Challenge challenge : challengeItems) {
			if (!completedChallenges.contains(challenge.getChallengeType())) {
				if (requestedChallenges.contains(challenge.getChallengeType()))
					return challenge;
			}
		}
		return null;
	}

	/**
	 * Item types not in requestedChallenges, whatever their answered state.
	 */
	protected List<String> listUnrequestedChallenges() {
		List<String> unrequestedList = new ArrayList<>();
		for (app.dialog.client.Challenge challenge : challengeItems) {
			if (!requestedChallenges.contains(challenge.getChallengeType()))
				unrequestedList.add(challenge.getChallengeType());
		}
		return unrequestedList;
	}

	protected void dismissActivity() {
		if (activity != null) {
			activity.finish();
			activity = null;
		}
	}

	public String getUserName() {
		return userName;
	}

	protected boolean hasChallengeItems() {
		return !challengeItems.isEmpty();
	}

	protected boolean hasMessages() {
		return !messages.isEmpty();
	}

	protected boolean hasAnyChallenge() {
		return hasChallenges() || hasChallengeItems();
	}

	/**
	 * True while some item's type is not yet in completedChallenges.
	 */
	protected boolean hasUnansweredChallenge() {
		for (app.dialog.client.Challenge challenge : challengeItems) {
			if (!completedChallenges.contains(challenge.getChallengeType())) {
				return true;
			}
		}
		return false;
	}

	protected boolean hasChallenges() {
		return !challenges.isEmpty();
	}

	@Override
	public void dismiss(Activity activity) {
		challenges.clear();
		messages.clear();
		replaceActivity(activity);

		if (isDialogPending()) {
			challengeItems.clear();
			challenges.clear();
			submitNewPassword();
		} else if (hasUnansweredChallenge()) {
			display();
		} else {
			dismissActivity();
			onPasswordResetCompleted();
		}
	}

	protected void addPendingChallenge(String challengeId) {
		pendingChallenges.add(challengeId);
	}

	protected void markCompleted(String challengeId) {
		completedChallenges.add(challengeId);
	}

	/**
	 * Expects an unanswered item of this type in challengeItems; the answer is stored on it and
	 * its type is marked completed.
	 */
	protected void answerChallenge(String challengeId, String answer, Activity activity) {
		replaceActivity(activity);
		app.dialog.client.Challenge challenge = findChallenge(challengeId);
		challenge.setChallengeResponse(answer);
		markCompleted(challenge.getChallengeType());
		// Ask the next open challenge, or send the answers once all are given
		if (hasUnansweredChallenge())
			display();
		else
			submitNewPassword();
	}

	private void replaceActivity(Activity activity2) {
		dismissActivity();
		activity = activity2;
	}

	/**
	 * Joins with a comma and a space: ["A", "B", "C"] gives "A, B, C" and an empty list gives an
	 * empty string.
	 */
	private String joinMessages(List<String> unrequestedChallenges) {
		StringBuilder builder = new StringBuilder();
		int index = 0;
		for (String challenge : unrequestedChallenges) {
			builder.append(challenge);
			if (++index < unrequestedChallenges.size())
				builder.append(", ");
		}
		return builder.toString();
	}

	public void submitEmail(String email, Activity activity) {
		answerChallenge("EMAIL_ADDRESS_REQUIRED", email, activity);
	}

	/**
	 * Unlike submitNewPassword this sends on the calling thread; the old password is set to null,
	 * which performPasswordEvent sends as an empty string.
	 */
	public void resetPassword(String newPass1, String newPass2, Activity activity) {
		replaceActivity(activity);
		if (!newPass1.equals(newPass2)) {
			List<String> messages = Arrays.asList("The new password does not match the re-typed new password.");
			addMessages(messages);
		} else {
			setPasswords(null, newPass1);
			try {
				performPasswordEvent(PasswordStep.passN);
			} catch (ServerException | IOException | JSONException e) {
				e.printStackTrace();
				DialogHelper.showError(new DetailedServerException(e.getMessage()));
				close();
			}
		}
	}

	protected void addRequested(String challengeId) {
		requestedChallenges.add(challengeId);
	}

	protected void addMessages(List<String> messages) {
		this.messages.addAll(messages);
		display();
	}

	protected ChallengeResponse performPasswordEvent(PasswordStep step) throws ServerException, IOException, JSONException {
		ChallengeResponse response = null;

		// Runs first, so completedChallenges is reset to the pending types before the items are
		// sent.
		recordCompletedChallenges();
		// Forgot sends the tenant id, the user name and the answered items; expiring sends the old
		// and new passwords with the items; any other event type fails.
		if (isForgot()) {
			response = getApplication().openView(
					loadUserName(), getUserName(), challengeItems);
		} else if (isExpiring()) {
			response = getApplication().openLimitedView(
					nullToEmpty(oldPassword), nullToEmpty(newPassword), challengeItems);
		} else
			throw new ServerException("Unhandled type of password event: " + eventType);

		// The current screen is finished once the server has answered.
		dismissActivity();
		if (response != null) {
			// A server exception is rethrown before the lists are touched, so the previous
			// challenges stay in place.
			if (response.getException() != null)
				throw new ServerException(response.getException().getMessage());
			// Both lists are replaced by the response's contents; a null list from the response
			// leaves the matching one empty.
			challengeItems.clear();
			challenges.clear();
			if (response.getChallenges() != null)
				challengeItems.addAll(response.getChallenges());
			if (response.getUserMessages() != null)
				challenges.addAll(response.getUserMessages());

			List<String> unrequestedChallenges = listUnrequestedChallenges();
			// For example, a response with one item of type X and no user messages throws "Do not
			// know how to handle challenge: X"; the same item with a user message goes on to
			// display it.
			if (!unrequestedChallenges.isEmpty() && !hasChallenges())
				throw new ServerException("Do not know how to handle challenge: "
						+ joinMessages(unrequestedChallenges));
			// On pass1 nothing is displayed here even when challenges remain; with no challenge of
			// either kind the flow completes.
			if (hasAnyChallenge()) {
				if (step != PasswordStep.pass1)
					display();
			} else
				onPasswordResetCompleted();
		}
		return response;
	}

	protected Intent createChallengeIntent(Class<?> clazz, String challengeId) {
		Intent intent = createIntent(clazz);
		// Tells the screen which challenge type it answers.
		intent.putExtra("INTENT_ID_CHALLENGE_TYPE", challengeId);
		return intent;
	}

	protected void setPasswords(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	private String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	@Override
	protected Class<?> getActivityClass() {
		return null;
	}
}
