/*
 * Reads managed app restrictions (default user id, MDM key, tenant id) once and keeps the bundle
 * in a static field for the process lifetime. Before Lollipop an empty bundle is cached, so each
 * getter returns null.
 */
package com.eldato.android;

import android.content.Context;
import android.os.Bundle;

public class ManagedConfig {
	
	private static Bundle cachedBundle;
	
	private static Bundle getSettingsBundle(Context context){
		if (cachedBundle != null){
			return cachedBundle;
		}
		Bundle r;
		if (AndroidApplicationProvider.isLollipopOrLater()){
			r = RestrictionsReader.getRestrictions(context);
		} else {
			r = new Bundle();
		}
		cachedBundle = r;
		return r;
	}
	
	public static String getDefaultUserId(Context context){
		return getSettingsBundle(context).getString("defaultUserID");
	}
	
	public static String getMdmKey(Context context){
		return getSettingsBundle(context).getString("mdmKey");
	}
	
	public static String getTenantId(Context context){
		return getSettingsBundle(context).getString("tenantID");
	}
	
}
