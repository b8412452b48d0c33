/*
 * Stand-in for Crittercism's crash reporting library (com.crittercism.app.Crittercism), which no Maven repository serves.
 * It sends nothing to any service: it keeps the app id, user name and metadata it is given and writes breadcrumbs and
 * handled exceptions to the Android log. Only the members CrashReporter calls.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {
	private static final String TAG = "Crittercism";
	private static String appId;
	private static String username;
	private static JSONObject metadata = new JSONObject();

	public static synchronized void initialize(Context context, String appId) {
		Crittercism.appId = appId;
		Log.i(TAG, "initialized for app " + appId);
	}

	public static synchronized void setMetadata(JSONObject metadata) {
		Crittercism.metadata = metadata;
	}

	public static synchronized void setUsername(String username) {
		Crittercism.username = username;
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		Log.i(TAG, "breadcrumb: " + breadcrumb);
	}

	public static void logHandledException(Throwable exception) {
		Log.w(TAG, "handled exception (app " + appId + ", user " + username + ", metadata " + metadata + ")", exception);
	}
}
