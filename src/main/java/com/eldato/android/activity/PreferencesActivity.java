/*
 * Shows the logon preferences screen and keeps the profile entries' summaries in step with stored
 * tenant ids. onCreate loads the preference layout and drops the customer profile category for
 * apps without tenant profiles or with a device model set. Summaries are refreshed on resume and
 * after each shared-preference change while the screen is in front.
 */
package com.eldato.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppConfig;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.resources.LayoutResources;

import com.eldato.android.v2.activity.PreferencesActivityV2;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static Class<?> getPreferencesActivityClass() {
        return PreferencesActivityV2.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppPreferences is obtained before the layout loads; the instance is not kept here.
        AppPreferences.getInstance(this);
        addPreferencesFromResource(LayoutResources.activity_logon_preferences);
        AppConfig appConfig = AppConfigProvider.getInstance().getConfig();
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("logonPreferenceScreen");
        // if not a profile based app, or a device model is set, then remove the multi profile settings
        if (!(appConfig.supportsTenantProfiles()) || AndroidApplicationProvider.getInstance().getDeviceModel(this) != null) {
            // remove the profile preference category
            preferenceScreen.removePreference((PreferenceCategory) preferenceScreen.findPreference("logonPreferenceCategoryCustomer"));
        }
        appConfig.supportsNativeForms();
        appConfig.supportsSavePassword();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so changes made while the screen is hidden
        // trigger no refresh.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing before registering picks up any change made while paused.
        refreshProfileSummaries();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshProfileSummaries();
    }

    /**
     * Four fixed profile keys map to indexes 1 to 4.
     */
    private void refreshProfileSummaries() {
        AppPreferences appPreferences = AppPreferences.getInstance(getBaseContext());
        updateProfileSummary(appPreferences, "tenantId_1Pref", 1);
        updateProfileSummary(appPreferences, "tenantId_2Pref", 2);
        updateProfileSummary(appPreferences, "tenantId_3Pref", 3);
        updateProfileSummary(appPreferences, "tenantId_4Pref", 4);
    }

    private void updateProfileSummary(AppPreferences appPreferences, String preferenceKey, int profileIndex) {
        EditTextPreference pref = (EditTextPreference) findPreference(preferenceKey);
        // A key not found on the screen is skipped.
        if (null != pref) {
            String customerString = "Profile " + profileIndex + ": ";
            String customerString2 = appPreferences.getTenantId(profileIndex);
            // Example: index 2 with tenant id "t42" gives "Profile 2: t42"; an empty id gives
            // "Profile 2: NOT ASSIGNED".
            if (customerString2.length() > 0) {
                customerString += customerString2;
            } else {
                customerString += "NOT ASSIGNED";
            }
            pref.setSummary(customerString);
        }
    }
}
