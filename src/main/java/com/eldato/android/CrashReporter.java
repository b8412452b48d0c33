/*
 * Wraps the Crittercism crash-reporting library. Initialisation, breadcrumbs and metadata are sent
 * only when the configuration from AppConfigProvider is not beta. Metadata is built as JSON
 * holding the user id, tenant or release status; a failed put is printed and that key is left out.
 */
package com.eldato.android;

import android.content.Context;

import com.crittercism.app.Crittercism;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {

	public static void logBreadcrumb(String message) {
		if (isRelease()) {
			Crittercism.leaveBreadcrumb(message);
		}
	}

	private static void putUserId(JSONObject metaJSON, String userId) {
		try {
			metaJSON.put("userID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void initialize(Context context, String id) {
		if (isRelease()) {
			Crittercism.initialize(context, id);

			JSONObject metaJSON = new JSONObject();
			putReleaseStatus(metaJSON);
			Crittercism.setMetadata(metaJSON);
		}
	}

	private static boolean isRelease() {
		return !AppConfigProvider.getInstance().isBeta();
	}

	/**
	 * The username is the tenant and user id joined by '|': tenant "t1" and user "u7" give
	 * "t1|u7".
	 */
	public static void initializeWithUser(Context context, String id, String userId, String tenant) {
		if (isRelease()) {
			Crittercism.initialize(context, id);
			System.out.println("Crittercism id :"+id);
			JSONObject metaJSON = new JSONObject();
			putUserId(metaJSON, userId);
			putTenant(metaJSON, tenant);
			Crittercism.setMetadata(metaJSON);
			Crittercism.setUsername(tenant+"|"+userId);
		}
	}

	/**
	 * Unlike the other calls, this one does not check isRelease, so it runs in beta builds too.
	 */
	public static void logError(Error e) {
		Crittercism.logHandledException(e);
	}

	private static void putReleaseStatus(JSONObject metaJSON) {
		try {
			metaJSON.put("releaseStatus",isRelease() ? "Released" : "BETA");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void putTenant(JSONObject metaJSON, String tenant) {
		try {
			metaJSON.put("tenant", tenant);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public static String getAppId(){
		return "YOUR_CRITTERCISM_APP_ID";
	} 
}
