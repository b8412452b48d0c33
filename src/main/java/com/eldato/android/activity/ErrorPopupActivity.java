/*
 * Shows a non-cancelable alert built from an ErrorPopupSpec that is handed over through a static
 * map keyed by the spec's id. createIntent fills a spec, stores it in pendingSpecs and puts only
 * its id into the intent extra. onCreate takes the spec back, empties its slot and shows the
 * title, the optional icon and the message. onRetainNonConfigurationInstance keeps the spec across
 * configuration changes, so a recreated activity can rebuild the dialog after the map slot was
 * cleared.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.SparseArray;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.v2.activity.ErrorPopupActivityV2;

public class ErrorPopupActivity extends Activity {

	private static String SPEC_KEY = "ERROR_POPUP_ACTIVITY_SPEC";
	private static SparseArray<ErrorPopupSpec> pendingSpecs = new SparseArray<ErrorPopupSpec>();

	private ErrorPopupSpec retainedSpec;

	public static class ErrorPopupSpec {

		private static int instanceCount = 0;

		/**
		 * Ids come from a static counter, so the first spec gets 0, the same value onCreate falls
		 * back to when the extra is missing.
		 */
		private int id = instanceCount++;

		public String title = "Error";
		public SpannableString messageSpan = null;
		public String messageText = null;
		public Integer iconRes = null;

		public int getId() {
			return id;
		}
	}

	private static Class<? extends ErrorPopupActivity> getActivityClass() {
		return ErrorPopupActivityV2.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to id 0; if no spec is pending under that id and none was
		// retained across recreation, the activity finishes without a dialog.
		int specId = getIntent().getIntExtra(SPEC_KEY, 0);
		// The retained spec is checked before the map because the map slot is already emptied
		// after the first creation.
		ErrorPopupSpec popupSpec = (ErrorPopupSpec) getLastNonConfigurationInstance();
		if (popupSpec == null) {
			popupSpec = pendingSpecs.get(specId);
		}
		// Consumes the spec: a second launch with the same id finds null and finishes.
		pendingSpecs.put(specId, null);
		if (popupSpec == null) {
			finish();
			return;
		}
		retainedSpec = popupSpec;

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(popupSpec.title)
				.setCancelable(false)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		if (popupSpec.iconRes != null) {
			builder.setIcon(popupSpec.iconRes);
		}

		// A span takes precedence over plain text; with both null the dialog has only a title and
		// a button.
		if (popupSpec.messageSpan != null) {
			builder.setMessage(popupSpec.messageSpan);
		} else if (popupSpec.messageText != null) {
			builder.setMessage(popupSpec.messageText);
		}

		builder.create().show();

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return retainedSpec;
	}

	/**
	 * Returns the intent only; the caller must start it.
	 */
	public static Intent show2(String title, SpannableString msg, Integer imageResourceId) {
		return createIntent(title, msg, null, imageResourceId);
	}

	private static Intent createIntent(String title, SpannableString messageSpan, String messageText,
			Integer imageResourceId) {
		ErrorPopupSpec errorPopupSpec = new ErrorPopupSpec();
		errorPopupSpec.title = title;
		errorPopupSpec.messageSpan = messageSpan;
		errorPopupSpec.messageText = messageText;
		errorPopupSpec.iconRes = imageResourceId;

		Intent intent = new Intent(AndroidApplicationProvider.getInstance().getActivityContext(), getActivityClass());
		// The spec must be stored under the same id that goes into the extra, or onCreate finds
		// nothing and finishes.
		pendingSpecs.put(errorPopupSpec.getId(), errorPopupSpec);
		intent.putExtra(SPEC_KEY, errorPopupSpec.getId());
		return intent;
	}
}
