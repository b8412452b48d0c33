/*
 * Supplies overridable defaults for app configuration: branding for the launch and logon screens,
 * login defaults, feature switches, and factories for launchers, view intents and sessions.
 * Subclasses must implement isBeta and may override the rest. AppConfigProvider creates one
 * subclass by name, and CrashReporter reads isBeta through that singleton. The two isAllowed
 * overloads check menu items against getAllowedIds, which returns null by default, so every item
 * passes.
 */
package com.eldato.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eldato.android.controller.AbstractActivityLauncher;
import com.eldato.android.controller.PasswordChangeController;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.resources.DrawableRes;

import okhttp3.CertificatePinner;

public abstract class AppConfig2 {

	public class Handler2 {
		public void configure(CertificatePinner.Builder pinner) {
			throw null;
		}
	}

	protected AppConfig2() {
	}
	
	public AbstractActivityLauncher createHandler(String key) {
		return null;
	}
	
	public Handler2 createListener() {
		return null;
	}
	
	/**
	 * Only this factory has a non-null default; createHandler and createListener return null
	 * unless overridden, so their callers must handle null.
	 */
	public AbstractActivityLauncher createLauncher(String url) {
		return new PasswordChangeController(url);
	}
	
	public Intent createViewIntent(Context context, String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	public boolean isDemo() {
		return false;	
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	public abstract boolean isBeta();

	public boolean isRootCheckDisabled() {
		return false;
	}
	
	public void onStart(Context context, String tag) { }

	/**
	 * Empty strings, not null, are the defaults for the pre-filled logon credentials.
	 */
	public String getDefaultPassword() {
		return "";
	}
	
	public String getDefaultUserId() {
		return "";
	}

	public String getSessionToken() {
		return null;
	}

	public String[] getAllowedIds() {
		return null;
	}

	public boolean isAnalyticsEnabled() {
		return true;
	}
	
	/**
	 * Builds a new BrandingValues on each call, so a caller that changes the result does not
	 * affect later calls.
	 */
	public BrandingValues getLaunchConfig() {
		BrandingValues dialogProperties = new BrandingValues();
		dialogProperties.setFontFamily("HEXAGON-GENERIC");
		dialogProperties.setBackgroundResource(DrawableRes.background_launcher);
		dialogProperties.setFontColor("#565658");
		dialogProperties.setTileColor("#ffffff");
		return dialogProperties;
	}
	
	/**
	 * Like getLaunchConfig, builds a fresh settings object per call; the background is given both
	 * as a colour string through setBackgroundURL and as a drawable resource.
	 */
	public BrandingSettings2 getLogonConfig() {
		BrandingSettings2 logonSettings = new BrandingSettings2();
		logonSettings.setTitle("HEXAGON-GENERIC");
		logonSettings.setTopLogoResource(DrawableRes.clear_16);
		logonSettings.setTopLogoSize(15);
		logonSettings.setTopLogoPlacement("right");
		logonSettings.setBackgroundURL("#0495b8");
		logonSettings.setBackgroundResource(DrawableRes.background_logon);
		logonSettings.setBackgroundPlacement("stretch");
		logonSettings.setFontColor("#565658");
		return logonSettings;
	}

	public AppConfig getConfig() {
		return new AppConfig();
	}

	/**
	 * A null allow-list allows everything, even a null item. Otherwise a null item is refused and
	 * the item id must equal a listed id: the list {"a","b"} allows "b" but not "c". getAllowedIds
	 * is called twice per check, once for the null test and once for the loop.
	 */
	public boolean isAllowed(ModelMenuItem item) {
		if (getAllowedIds() == null) {
			return true;
		}
		if (item == null) {
			return false;
		}
		for (String id : getAllowedIds()) {
			if (id.equals(item.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the same rule as the ModelMenuItem overload to MenuItem2 ids.
	 */
	public boolean isAllowed(MenuItem2 item) {
		if (getAllowedIds() == null) {
			return true;
		}
		if (item == null) {
			return false;
		}
		for (String id : getAllowedIds()) {
			if (id.equals(item.getId())) {
				return true;
			}
		}
		return false;
	}

	public AndroidApplicationProvider createSession(Activity activity) {
		return new AndroidApplicationProvider(activity);
	}

}
