/*
 * Fetches the app's managed restrictions from the platform RestrictionsManager; needs API 21, so
 * ManagedConfig calls it only on Lollipop or later.
 */
package com.eldato.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

public class RestrictionsReader {

	@TargetApi(21)
	public static Bundle getRestrictions(Context ctx) {
		RestrictionsManager rMgr = (RestrictionsManager)ctx.getSystemService(Context.RESTRICTIONS_SERVICE);
		return rMgr.getApplicationRestrictions();
	}
}
