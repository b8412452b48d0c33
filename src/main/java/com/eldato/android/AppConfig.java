/*
 * Build-time settings returned as constants; AppPreferences reads these through AppConfigProvider
 * to seed stored defaults and to pick fallbacks when a user has no saved choice.
 */
package com.eldato.android;

public class AppConfig {
    
    public boolean isEnterpriseBuild() { return false; }
    
    public String getAppPackageName() { return "com.eldato.android.v4"; }

    public String getDefaultHostUrl() { return "https://www.dialogserver.example"; }

    /**
     * A null here makes initDefaults write a null tenant id for profile 0.
     */
    public String getDefaultTenantId() { return null; }

    public boolean supportsBranding() { return true; }

    public boolean supportsTenantProfiles() { return true; }

    public boolean supportsNativeForms() { return true; }

    public Integer getDefaultProfileSelection() { return null; }
    
    public boolean supportsSavePassword() { return true; }

}
