/*
 * Reads and writes app settings in the default SharedPreferences through a single lazily created
 * instance, with each setter opening an editor and calling apply. Getters supply fallbacks from
 * constants or from the build config when a key is unset. Credentials are kept per tenant profile
 * 0 to 4 under separate keys, and each password is stored as an encrypted token that embeds the
 * profile's tenant id and user id. That token is checked against the current ids when read, and it
 * expires from a stored save date. Branding JSON is stored URL-encoded, and confirmed tips are
 * kept as one space-separated string.
 */
package com.eldato.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.eldato.android.activity.ImageAnnotaterActivity;
import com.eldato.android.resources.PreferenceArrays;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import javax.crypto.SealedObject;

/**
 * Central point for reading and writing the application preferences.
 */
public class AppPreferences {
	/**
	 * Created by the first getInstance call; the Context passed to later calls is ignored, so
	 * initDefaults runs once per process.
	 */
	private static AppPreferences instance;
    /**
     * Charset for URL-encoding and decoding the branding JSON values.
     */
    private static String charset = "UTF-8";
	private SharedPreferences prefs;
	
	private AppPreferences(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.initDefaults(context);
	}
	
	public static AppPreferences getInstance(Context context) {
		if (AppPreferences.instance==null) AppPreferences.instance=new AppPreferences(context);
		return instance;
	}
	
	/**
	 * Space-separated tip IDs built by appendConfirmedTip; it begins with a space once any tip is
	 * added.
	 */
	private String getConfirmedTips() {return this.prefs.getString("confirmedTipsPref", "");}
	
	/**
	 * Splits the CSV written by setBrandingActionBarBackgroundColors; String.split drops the
	 * trailing empty token, so "a,b," gives ["a","b"]. Returns null when nothing is stored,
	 * including after an empty or null array was saved.
	 */
	public String[] getBrandingActionBarBackgroundColors(String json) {
		String csvColors = this.prefs.getString("brandingActionBarBackgroundColor-"+json, null);
		String[] colors = null;
		if (csvColors!=null) {
			String[] tokens = csvColors.split(",");
			colors = new String[tokens.length];
			int index = 0;
			for (String token : tokens) {colors[index] = token; index++;}
		}
		return colors;
	}
	
	public String getBrandingActionBarTitleTextColor(String json) {return this.prefs.getString("brandingActionBarTitleTextColor-"+json, null);}	
	public void setImageAnnotateLineColor(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("image_annotate_line_color", value); editor.apply();}
	public void setImageAnnotateLineThickness(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("image_annotate_line_thickness", value); editor.apply();}
	/**
	 * Both sides are padded with spaces so only whole IDs match: with tips " a12 b3" the haystack
	 * is "  a12 b3 ", so "b3" matches but "a1" does not.
	 */
	boolean isTipConfirmed(String tipID) {return (" " + getConfirmedTips() + " ").contains(" " + tipID.trim() + " ");}
	public void setImageAnnotateTextForegroundColor(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("image_annotate_text_foreground_color", value); editor.apply();}
	public void setImageAnnotateTextSize(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("image_annotate_text_size", value); editor.apply();}
	
	public String getHostPathDebug() {return this.prefs.getString("hostPathDebugPref", "").trim();}
	public int getImageAnnotateLineColor() {return this.prefs.getInt("image_annotate_line_color", Color.RED);}
	public int getImageAnnotateLineThickness() {return this.prefs.getInt("image_annotate_line_thickness", ImageAnnotaterActivity.defaultPadding);}
	public int getImageAnnotateTextBackgroundColor() {return this.prefs.getInt("image_annotate_text_background_color", Color.WHITE);}
	public int getImageAnnotateTextForegroundColor() {return this.prefs.getInt("image_annotate_text_foreground_color", Color.BLACK);}
	public int getImageAnnotateTextSize() {return this.prefs.getInt("image_annotate_text_size", 20);}
	/**
	 * -1 when no quality has ever been set.
	 */
	public int getImageQuality() {return this.prefs.getInt("imageQualityPref", -1);}
	public String getImageServiceUrl() {return this.prefs.getString("imageServiceURLPref", "");}	
	public String getDirectionsUrl() {return this.prefs.getString("directionsURLPref", "https://maps.googleapis.com/maps/api/");}
	String getLastDeviceId() {return this.prefs.getString("lastDeviceIdPref", null);}
	public Boolean isMultiTenant() {return this.prefs.getBoolean("multiTenantPref", false);}	
	int getNotificationCount() {return this.prefs.getInt("notificationCountPref", 0);}
	/**
	 * Until the user chooses, follows supportsSavePassword from the build config.
	 */
	public Boolean isSavePasswordAllowed() {return this.prefs.getBoolean("savePasswordAllowedPref", AppConfigProvider.getInstance().getConfig().supportsSavePassword());}
	/**
	 * With no stored selection (-1), picks the first of profiles 1 to 4 that has a non-empty
	 * tenant id, else 1; e.g. only profile 3 configured gives 3. Any stored value, including 0, is
	 * returned unchanged.
	 */
	public int getTenantProfileSelection() {
		int index = this.prefs.getInt("tenantProfileSelectionPref", -1);
		if(index == -1) {
			if(this.getTenantId(1).length() > 0) {index = 1;}
			else if(this.getTenantId(2).length() > 0) {index = 2;}
			else if(this.getTenantId(3).length() > 0) {index = 3;}
			else if(this.getTenantId(4).length() > 0) {index = 4;}
			else {index = 1;}
		}
		return index;
	}
	public boolean isDebugServer() {return this.prefs.getBoolean("debugServerPref", false);}
	/**
	 * Does not read the stored preferences; it returns the build config value, which can be null.
	 */
	public Integer getConfigInteger() {return AppConfigProvider.getInstance().getConfig().getDefaultProfileSelection();}
	/**
	 * 0 when no date was recorded; getPassword treats 0 as "never expires".
	 */
	private Long getPasswordSaveDate(int tenantProfile) {return this.prefs.getLong(this.getPasswordSaveDateKey(tenantProfile), 0);}
	
	/**
	 * Stored URL-encoded under a key per identifier; getBrandingLoginJson decodes it.
	 */
	public void setBrandingLoginJson(String identifier, String value) {
		try {
			SharedPreferences.Editor editor = this.prefs.edit();
			String encodedValue = URLEncoder.encode(value, charset);
			editor.putString("brandingLoginJSON-"+identifier, encodedValue);
			editor.apply();
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}		
	}
	
	public void setImageAnnotateTextBackgroundColor(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("image_annotate_text_background_color", value); editor.apply();}
	public void setImageQuality(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("imageQualityPref", value); editor.apply();}
	void setNotificationCount(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("notificationCountPref", value); editor.apply();}
	public void setTenantProfileSelection(int value) {SharedPreferences.Editor editor = prefs.edit(); editor.putInt("tenantProfileSelectionPref", value); editor.apply();}
	/**
	 * Appends with a leading space and does not check for an existing entry, so an ID added twice
	 * appears twice; isTipConfirmed still matches it.
	 */
	void appendConfirmedTip(String tipID) {SharedPreferences.Editor editor = prefs.edit(); String tips = getConfirmedTips(); editor.putString("confirmedTipsPref", tips + " " + tipID.trim()); editor.apply();}
	boolean isDeferAllTips() {return this.prefs.getBoolean("deferAllTipsPref", false);}
	
	/**
	 * An unset key decodes from "", so the result is "" rather than null.
	 */
	public String getBrandingLoginJson(String identifier) {
		String value = null;
		try {value = URLDecoder.decode(this.prefs.getString("brandingLoginJSON-"+identifier, ""), charset);}
		catch (UnsupportedEncodingException e) {e.printStackTrace();}
		return value;
	}
	
	public void setCrittercismId(String value) {SharedPreferences.Editor editor = prefs.edit(); editor.putString("crittercismIdAndroid", value); editor.apply();}
	
	public String getHostPath() {return this.prefs.getString("hostPathPref", "").trim();}
	
	/**
	 * Null or blank input gives ""; otherwise the string is deserialized into a SealedObject,
	 * decrypted and cast to String.
	 */
	private String decryptValue(String value) {
		return value != null && value.trim().length() > 0 ?
			(String) ObjectSerializer.decrypt((SealedObject)ObjectSerializer.deserialize(value)) : "";		
	}
	
	/**
	 * Inverse of decryptValue: encrypts the string and serializes the result to a string for
	 * storage.
	 */
	private String encryptValue(String value) {return ObjectSerializer.serialize(ObjectSerializer.encrypt(value));}
	
	public String getBrandingLauncherJson(String identifier) {
		String value = null;
		try {value = URLDecoder.decode(this.prefs.getString("brandingLauncherJSON-"+identifier, ""), charset);}
		catch (UnsupportedEncodingException e) {e.printStackTrace();}
		return value;
	}
	
	public Boolean isDiagnostics() {return this.prefs.getBoolean("diagnosticsPref", false);}
	
	void setLastDeviceId(String value) {SharedPreferences.Editor editor = prefs.edit(); editor.putString("lastDeviceIdPref", value); editor.apply();}
	
	public void setBrandingLauncherJson(String identifier, String value) {
		try {
			SharedPreferences.Editor editor = this.prefs.edit();
			String encodedValue = URLEncoder.encode(value, charset);
			editor.putString("brandingLauncherJSON-"+identifier, encodedValue);
			editor.apply();
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}		
	}
	
	String getCrittercismId() {return this.prefs.getString("crittercismIdAndroid", null);}
	/**
	 * "???" only shows if initDefaults has not stored a description.
	 */
	String getDeviceDescription() {return this.prefs.getString("deviceDescPref", "???");}
	/**
	 * "-1" means no form factor was chosen; null lets initDefaults derive one from the screen
	 * size.
	 */
	String getFormFactor() {
		String formFactor = this.prefs.getString("formFactor", "-1");
		return formFactor.equals("-1") ? null : formFactor;
	}
	/**
	 * Stores an encrypted token, not the raw password, and the token embeds the profile's current
	 * tenant id and user id. Those must therefore be stored first, which is why savePassword calls
	 * setUserId before this.
	 */
	private void setPassword(int tenantProfile, String password) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(this.getPasswordKey(tenantProfile), this.buildPasswordToken(tenantProfile, password.trim()));
		editor.apply();
	}
	
	private void setUserId(int tenantProfile, String userId) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(this.getUserIdKey(tenantProfile), userId);
		editor.apply();
	}
	
	public boolean isAlwaysShowTabs() {
		// Default follows isEnterpriseBuild until the user sets the option.
		return this.prefs.getBoolean("alwaysShowTabsPref", AppConfigProvider.getInstance().getConfig().isEnterpriseBuild());
	}
	
	/**
	 * Only profile 0 falls back to the provider's default user id; other profiles fall back to "".
	 * The result is trimmed.
	 */
	public String getUserId(int tenantProfile) {
        String userId = tenantProfile == 0 ? AppConfigProvider.getInstance().getDefaultUserId() : "";
        return this.prefs.getString(this.getUserIdKey(tenantProfile), userId).trim();
    }
	/**
	 * Plain text is "tenantId:userId:password"; e.g. tenant "t1", user "bob", password "pw"
	 * encrypt "t1:bob:pw".
	 */
	private String buildPasswordToken(int tenantProfile, String password) {return this.encryptValue(this.getTenantId(tenantProfile) + ":" + this.getUserId(tenantProfile) + ":" + password);}
	
	/**
	 * Joins the colors with a trailing comma, e.g. ["#fff","#000"] gives "#fff,#000,". A null or
	 * empty array stores null, which the getter reads back as null.
	 */
	public void setBrandingActionBarBackgroundColors(String json, String[] rgbaColors) {
		SharedPreferences.Editor editor = this.prefs.edit();
		String value = null;
		if (rgbaColors!=null && rgbaColors.length>0) {
			value = "";
			for (String rgbaColor : rgbaColors) {value += rgbaColor + ",";}
		}
		editor.putString("brandingActionBarBackgroundColor-"+json, value); editor.apply();		
	}
	
	public boolean isCacheNativeForms() {return this.prefs.getBoolean("cacheNativeFormsPref", true);}
	
	/**
	 * Writes only keys that are still unset, so values the user has changed survive restarts.
	 * count ensures apply runs only when at least one value was written.
	 */
	private void initDefaults(Context context) {
		int count = 0;
		// The form factor value is used only to label the device description and is not written
		// back to "formFactor".
		String title = this.getFormFactor();
		if (title==null) {
			// The size bits are masked and compared with >=, so xlarge screens take array entry 3,
			// large take 2, and all others take 1.
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)>=Configuration.SCREENLAYOUT_SIZE_XLARGE) title = context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[3];
			else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)>=Configuration.SCREENLAYOUT_SIZE_LARGE) title = context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[2];
			else title = context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[1];
		}
		// A value equal to entry 3 becomes "large", entry 2 becomes "medium", and anything else
		// becomes "small".
		title = title.equals(context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[3]) ? "large" :
		    	title.equals(context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[2]) ? "medium" : "small";
		SharedPreferences.Editor editor = this.prefs.edit();
		AppConfig props = AppConfigProvider.getInstance().getConfig();
		// A null default is used to detect a missing key, because an empty stored string still
		// counts as set.
		if (this.prefs.getString("hostPathPref", null)==null) {editor.putString("hostPathPref", props.getDefaultHostUrl()); count += 1;}
		if (this.prefs.getString("deviceDescPref", null)==null) {editor.putString("deviceDescPref", "Android device (" + title + ")"); count += 1;}
		// Editor.putString with null acts as remove, so a null default tenant id leaves the key
		// unset and this check runs again on the next launch.
		if (this.prefs.getString("tenantIdPref", null)==null) {editor.putString("tenantIdPref", props.getDefaultTenantId()); count += 1;}
		if (count>0) editor.apply();
	}
	
	public void setBrandingActionBarTitleTextColor(String json, String rgbaColor) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("brandingActionBarTitleTextColor-"+json, rgbaColor);
		editor.apply();
	}
	
	void setDeferAllTips(boolean value) {SharedPreferences.Editor editor = prefs.edit(); editor.putBoolean("deferAllTipsPref", value); editor.apply();}
	/**
	 * Switching saving off clears only profile 0; passwords for profiles 1 to 4 stay stored.
	 */
	public void setSavePasswordAllowed(Boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("savePasswordAllowedPref", value);
		editor.apply();
		
		// The password is written as an encrypted token of "tenant:user:", which getPassword reads
		// back as "".
		if(!value) {
			this.setPassword(0, "");
        }
	}
	
	/**
	 * Profile 0 with no stored key returns the provider's default password. Any other missing or
	 * empty value returns "". Otherwise the token is decrypted and its prefix checked, and an
	 * expired token is wiped.
	 */
	public String getPassword(int tenantProfile) {
		String password = this.prefs.getString(this.getPasswordKey(tenantProfile), null);
		
		if (password==null && tenantProfile == 0) {
			password = AppConfigProvider.getInstance().getDefaultPassword();
		}
		else if (password==null || password.length()<=0) {
            password = "";
        }
		else {
			// Trimmed before decryption because setPassword stores tokens built from trimmed
			// input.
			password = this.stripTokenPrefix(tenantProfile, password.trim());
			long saveDate = this.getPasswordSaveDate(tenantProfile);
			// a saved password expires after 30 days
			if (saveDate>0 && ((new Date().getTime()-saveDate)>2592000000L)) {
				// The token is cleared first, and the date is then reset to 0 so later reads skip
				// the expiry check until savePassword records a new date.
				this.setPassword(tenantProfile, "");
				this.setPasswordSaveDate(tenantProfile, 0);
				password = "";
			}
		}
		return password;
	}
	
	public void setMultiTenant(boolean value) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("multiTenantPref", value);
		editor.apply();
	}
	
	public String getTenantId(int tenantProfile) {return this.prefs.getString(this.getTenantIdKey(tenantProfile), "").trim();}
	
	/**
	 * Returns the password part only when the decrypted text starts with the profile's current
	 * "tenantId:userId:". E.g. "t1:bob:pw" gives "pw" while the user id is bob, but "" once the
	 * user id becomes alice or the tenant id changes.
	 */
	private String stripTokenPrefix(int tenantProfile, String token) {
		String value = "";		
		value = this.decryptValue(token); if (value==null) value = "";
		String prefix = this.getTenantId(tenantProfile) + ":" + this.getUserId(tenantProfile) + ":";
		return value.startsWith(prefix) ? value.substring(prefix.length()) : "";
	}
	
	/**
	 * Compares against the effective password, which getPassword may itself expire, and against
	 * the stored user id. The save date is refreshed only when either has changed, so re-saving
	 * the same credentials keeps the original expiry window.
	 */
	public void savePassword(int tenantProfile, String userId, String password) {
		String currentUserId = this.getUserId(tenantProfile);
		if (!this.getPassword(tenantProfile).equals(password) || !currentUserId.equals(userId)) {
            this.setPasswordSaveDate(tenantProfile, new Date().getTime());
        }
		// Must come before setPassword so the new token embeds the new user id.
		this.setUserId(tenantProfile, userId);
		this.setPassword(tenantProfile, password);
	}
	
	private void setPasswordSaveDate(int tenantProfile, long dateTime) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong(this.getPasswordSaveDateKey(tenantProfile), dateTime);
		editor.apply();		
	}
	
	public void setTenantId(int tenantProfile, String value) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(this.getTenantIdKey(tenantProfile), value);
		editor.apply();
	}

	/**
	 * SharedPreferences keeps listeners only weakly, so the caller must hold its own reference to
	 * keep receiving changes.
	 */
	void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {this.prefs.registerOnSharedPreferenceChangeListener(listener);}
	
	/**
	 * The four key helpers map profiles 0 to 4 to distinct keys; any other number maps to "", so
	 * all such profiles share the key "".
	 */
	private String getPasswordKey(int tenantProfile) {
		return tenantProfile==0 ? "passwordPref" : 
			   tenantProfile==1 ? "password_1Pref" :
	           tenantProfile==2 ? "password_21Pref" : 
			   tenantProfile==3 ? "password_3Pref" : 
			   tenantProfile==4 ? "password_4Pref" : "";		
	}
	
	private String getPasswordSaveDateKey(int tenantProfile) {
		return tenantProfile==0 ? "passwordSaveDatePref" : 
			   tenantProfile==1 ? "passwordSaveDate_1Pref" :
	           tenantProfile==2 ? "passwordSaveDate_2Pref" : 
			   tenantProfile==3 ? "passwordSaveDate_3Pref" :
	           tenantProfile==4 ? "passwordSaveDate_4Pref" : "";		
	}
	
	/**
	 * Profile 0 uses "tenantIdPref", the same key initDefaults seeds.
	 */
	private String getTenantIdKey(int tenantProfile) {
		return tenantProfile==0 ? "tenantIdPref" : 
			   tenantProfile==1 ? "tenantId_1Pref" : 
			   tenantProfile==2 ? "tenantId_2Pref" : 
			   tenantProfile==3 ? "tenantId_3Pref" :
			   tenantProfile==4 ? "tenantId_4Pref" : "";		
	}
	
	private String getUserIdKey(int tenantProfile) {
		return tenantProfile==0 ? "userIdPref" : 
			   tenantProfile==1 ? "userId_1Pref" : 
			   tenantProfile==2 ? "userId_2Pref" : 	
			   tenantProfile==3 ? "userId_3Pref" :
			   tenantProfile==4 ? "userId_4Pref" : "";		
	}	
	
}
