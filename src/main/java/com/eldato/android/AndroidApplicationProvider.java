/*
 * Connects a dialog session (Application2) to the Android platform. The constructor registers
 * itself as the process-wide instance, copies managed-configuration values into preferences,
 * creates the session with this object as its dialog service, and pushes a list of "Name:value"
 * device properties into it. The session then calls back here to create dialog controllers, turn
 * errors into spannable text, and open URLs, documents, email and the dialer through Intents
 * started on the activity held by the ActivityHost. Dispatch events are logged, and up to 100 call
 * timings are kept while the diagnostics preference is on. Per-page flags are checked against a
 * reset timestamp. The instance, the session-expired flag and the cached density are static and
 * shared by every activity, and setActivityHolder must be called before any method that goes
 * through getActivityContext.
 */
package com.eldato.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.core.Application2;
import app.core.DialogService;
import app.core.ErrorHandler;
import app.core.ServerException;
import app.core.ValueFormatter;
import app.controller.BaseDialogController;
import app.controller.DialogController;
import app.controller.SessionErrors;
import app.core.presenter.LargeBinaryPresenter;
import app.core.presenter.PageBuilder;
import app.core.view.MessageView;
import app.dialog.client.CallTiming;
import app.dialog.client.DialogRedirection;
import app.dialog.client.DispatchListener;
import app.dialog.client.ErrorMessage;
import app.dialog.client.ErrorMessage2;
import app.dialog.client.EventDispatcher;
import app.dialog.client.MenuAction;
import app.dialog.client.WorkbenchInfo;

import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import com.eldato.android.activity.AbstractDownloadActivity;
import com.eldato.android.activity.ActivityHost;
import com.eldato.android.activity.BaseActivity;
import com.eldato.android.activity.FileDocumentActivity;
import com.eldato.android.activity.ForceResumeActivity;
import com.eldato.android.activity.ForcedCloseActivity;
import com.eldato.android.activity.ImageDocumentActivity;
import com.eldato.android.activity.LogonActivity;
import com.eldato.android.controller.BrandingDownloadLauncher;
import com.eldato.android.controller.FindPanelLauncher;
import com.eldato.android.controller.LogonController;
import com.eldato.android.controller.StartController;
import com.eldato.android.controller.WorkbenchActivityLauncher;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.PreferenceArrays;
import com.eldato.android.util.UrlUtil;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Serves the session as its DialogService, receives call timing events as a DispatchListener, and
 * listens to shared preferences so the cached diagnostics flag stays current.
 */
public class AndroidApplicationProvider implements DialogService, DispatchListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static EldatoLog.TaggedLogger logger = new EldatoLog.TaggedLogger(AndroidApplicationProvider.class, true);

    /**
     * Set by the constructor and cleared by shutdown2, so getInstance returns null before
     * construction and after shutdown.
     */
    private static AndroidApplicationProvider instance;
    /**
     * Set when a relogon refresh fails because the server session is gone; cleared by
     * refreshSessionAsync after it posts its refresh.
     */
    private static boolean sessionExpired;
    /**
     * Density read once per process from the first activity passed to getDensityDpi; later
     * activities reuse that value.
     */
    private static Integer densityDpi;

    private Application2 session;
    private ActivityHost activityHolder;
    /**
     * Ring of recent call timings, capped at 100 by addCallRecord and filled only while tracing is
     * enabled.
     */
    private ArrayList<CallTiming> callRecords = new ArrayList<>();
    /**
     * Ring of recent error records, capped at 100 by addEventRecord whatever the tracing setting.
     */
    private ArrayList<DialogHelper.ErrorInfo> eventRecords = new ArrayList<>();
    /**
     * Zero means markLastReset has never run, and isFlagged then ignores the timestamps map.
     */
    private long lastResetTime;
    /**
     * Time each page's flag was last cleared through setPageFlag(name, false).
     */
    private HashMap<String, Long> timestamps = new HashMap<>();
    /**
     * Pages explicitly flagged true; absent pages count as unflagged unless their clear time is
     * older than lastResetTime.
     */
    private HashMap<String, Boolean> pageFlags;
    private Context context;
    /**
     * Null until the first isTracingEnabled call, which registers the preference listener once and
     * caches the diagnostics setting.
     */
    private Boolean preferenceFlag;
    /**
     * Only set in the demo configuration; while it is null, refreshSessionAsync does nothing.
     */
    private WorkbenchInfo pendingRequest;
    private WorkbenchInfo notificationsAction;
    private ErrorHandler errorHandler;
    /**
     * Makes getDefaultDisplay2 log the form factor and display size only once per instance.
     */
    private boolean formFactorLogged;
    /**
     * True while shutdown is opening the logon dialog, so a nested shutdown call can detect
     * re-entry.
     */
    private boolean redirecting;
    private int layoutMode;

    public AndroidApplicationProvider(Activity activity) {
        EldatoLog.debugTagged("AndroidApplicationProvider", "Start");

        // Assigned before the session is built, so getInstance returns this object for the rest of
        // construction.
        instance = this;
        this.context = activity;
        // ActivityTracker receives lifecycle callbacks for every activity of the application, not
        // only this one.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());
        final AppPreferences prefs = AppPreferences.getInstance(this.context);
        // The value from getDeviceModel is stored as tenant id in preference slot 0 only when it
        // differs, which avoids rewriting the preference on each start.
        if (getDeviceModel(activity) != null && !prefs.getTenantId(0).equals(getDeviceModel(activity))) {
            prefs.setTenantId(0, getDeviceModel(activity));
        }
        // When the managed default user differs from the stored slot-0 user, the user is saved
        // with an empty password, replacing any stored one.
        if (getAppId(activity) != null && !prefs.getUserId(0).equals(getAppId(activity))) {
            prefs.savePassword(0, getAppId(activity), "");
        }
        new Handler();

        errorHandler = new DialogErrorHandler();

        DialogController.setSynchronous(true);
        // The session receives this object as its service, the DialogErrorHandler created above,
        // and the value getDataDirectory returns; refreshDeviceProperties below needs the session
        // to exist.
        setSession(new Application2(this, getErrorHandler(), getDataDirectory(activity)));

        // First, synchronous pass, so the session has device properties before the constructor
        // returns.
        refreshDeviceProperties(activity);

        // The session starts disabled.
        getSession().setEnabled(false);
        pageFlags = new HashMap<>();
        // Registering here is what routes call timing events to onEvent.
        EventDispatcher.getInstance().addListener(this);

        ValueFormatter.setFormatter(new AndroidNumberFormatter());

        // Crash reporting starts only outside the beta configuration, using the id stored in
        // preferences when one exists and the reporter's default id otherwise.
        if (!AppConfigProvider.getInstance().isBeta())  {
            String appId;
            if (prefs.getCrittercismId() != null) {
                appId = prefs.getCrittercismId();
            } else {
                appId = CrashReporter.getAppId();
            }
            CrashReporter.initialize(activity.getApplicationContext(), appId);
        }

        // Large binary downloads go to static directories that every presenter shares.
        LargeBinaryPresenter.binaryDirectory = AppFileUtils.getLbfDir(activity).getAbsolutePath();
        LargeBinaryPresenter.binaryTempDirectory = AppFileUtils.getLbfPendingDir(activity).getAbsolutePath();

        // Replaces the current thread's StrictMode policy with one that permits all operations, so
        // disk and network calls on this thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        final Activity localActivity = activity;
        Runnable initRunnable = new Runnable() {
            public void run() {
                refreshDeviceProperties(localActivity);
            }
        };
        // A second pass on a background thread rebuilds the property list and replaces the one set
        // above in the session.
        new Thread(initRunnable).start();  // move device query to separate thread...

        EldatoLog.debugTagged("AndroidApplicationProvider", "End");
    }

    private static void resetSessionExpired() {
        sessionExpired = false;
    }

    public static AndroidApplicationProvider getInstance() {
        return instance;
    }

    public static boolean isSessionExpired() {
        return sessionExpired;
    }

    /**
     * The version checks compare the running API level with the platform constants; 24 and 26 are
     * the Nougat and Oreo API levels.
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static void setSessionExpired() {
        sessionExpired = true;
    }

    /**
     * Needs a live instance with an activity holder, since the intent is built and started from
     * the held activity.
     */
    public static void startHomeActivity() {
        Intent intent = new Intent(getInstance().getActivityContext(), ForceResumeActivity.intentClass());
        getInstance().getActivityContext().startActivity(intent);
    }

    /**
     * Serializes the default locale to a JSON object string, used as the "Locale:" device
     * property.
     */
    private String getLocaleInfo() throws JSONException {
        Locale l = Locale.getDefault();
        JSONObject localStore = new JSONObject();
        localStore.put("country", l.getCountry());
        localStore.put("countryISO3", l.getISO3Country());
        localStore.put("countryDisplay", l.getDisplayCountry());
        localStore.put("language", l.getLanguage());
        localStore.put("languageISO3", l.getISO3Language());
        localStore.put("languageDisplay", l.getDisplayLanguage());
        localStore.put("variant", l.getVariant());

        return localStore.toString();
    }

    public void showNotice(String title, String body) {
        Notice notice = new Notice(title, body);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; if no app
     * handles it, an info dialog is shown instead.
     */
    public void dialPhone(String number) {
        Intent dial = new Intent(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:" + number));
        try {
            this.getActivityHolder().getActivity().startActivity(dial);
        } catch (ActivityNotFoundException ae) {
            DialogHelper.showInfoDialog("Error", "Your device has no application to handle this request.");
        }
    }

    /**
     * Returns the package versionName, or "UNKNOWN" if the package lookup fails.
     */
    public String getAppVersionName() {
        String result = "UNKNOWN";
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void clearCallRecords() {
        callRecords.clear();
    }

    public void clearEventRecords() {
        eventRecords.clear();
    }

    public void startLogonActivity() {
        // Starts ForcedCloseActivity, not LogonActivity; CLEAR_TOP finishes any activities above
        // an existing instance of it in the task.
        Intent intent = new Intent(getActivityContext(), ForcedCloseActivity.intentClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivityContext().startActivity(intent);
    }

    /**
     * The dialog stack is cleared while the session is still set, then the session, the
     * Application2 singleton and this instance are dropped, so getInstance returns null
     * afterwards.
     */
    public void shutdown2() {
        this.getSession().clearDialogStack();
        setSession(null);
        Application2.reset();
        instance = null;
        BaseActivity.destroySession();
    }

    public Context getActivityContext() {
        return this.getActivityHolder().getActivity();
    }

    public ActivityHost getActivityHolder() {
        return this.activityHolder;
    }

    public Application2 getSession() {
        return session;
    }

    /**
     * Package-private; the first call needs a held activity because it reads preferences through
     * getActivityContext.
     */
    boolean isTracingEnabled() {
        if (preferenceFlag == null) {
            AppPreferences.getInstance(this.getActivityContext()).registerPreferenceListener(this);
            preferenceFlag = AppPreferences.getInstance(this.getActivityContext()).isDiagnostics();
        }
        return preferenceFlag;
    }

    public Display getDisplay() {
        return this.getDefaultDisplay2(this.getActivityHolder().getActivity());
    }

    public int getLayoutMode() {
        return this.layoutMode;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change rereads the diagnostics flag, whatever the key.
        preferenceFlag = AppPreferences.getInstance(this.getActivityContext()).isDiagnostics();
    }

    /**
     * Shorter display side regardless of orientation, e.g. 720 for both 720x1280 and 1280x720.
     */
    public int getMinDisplaySize() {
        Display display = this.getDisplay();
        return Math.min(display.getWidth(), display.getHeight());
    }

    /**
     * Returns a snapshot copy, so later additions or clears do not change an array already handed
     * out.
     */
    public CallTiming[] getCallRecords() {
        CallTiming[] dst = new CallTiming[callRecords.size()];
        callRecords.toArray(dst);
        return dst;
    }

    public DialogHelper.ErrorInfo[] getEventRecords() {
        DialogHelper.ErrorInfo[] dst = new DialogHelper.ErrorInfo[eventRecords.size()];
        eventRecords.toArray(dst);
        return dst;
    }

    public boolean hasPendingRequest() {
        return pendingRequest != null;
    }

    /**
     * Both density checks use the static cache, so they reflect the first activity measured in the
     * process.
     */
    public boolean isXhdpi() {
        return getDensityDpi(this.getActivityHolder().getActivity()) == 320;   // 240 = hdpi, 320 = xhdpi
    }

    public boolean isHdpi() {
        return getDensityDpi(this.getActivityHolder().getActivity()) == 240;   // 240 = hdpi, 320 = xhdpi
    }

    /**
     * Servers from 1.3.150 on serve the new launcher (application window with workbenches and a
     * notifications action).
     */
    public boolean isV2() {
        // Compares against the session's server version.
        return getSession().isVersionAtLeast(1, 3, 150);
    }

    public boolean isDeviceRooted() {
        RootDetector detector = new RootDetector();
        return detector.isRooted();
    }

    /**
     * Without relogon, every refresh failure goes to the error handler.
     */
    public void refreshSession() {
        refreshSessionAsync(false);
    }

    /**
     * Opens a StartController dialog through the Application2 singleton; a failure is shown as a
     * titled error dialog.
     */
    public void sendLogs() {
        StartController controller = new StartController();

        try {
            Application2.getInstance().openDialog(controller);
        } catch (Exception e) {
            DialogHelper.showTitledError("Error", e);
            e.printStackTrace();
        }
    }

    /**
     * After this call, isFlagged treats any page whose flag was cleared earlier than now as
     * flagged.
     */
    public void markLastReset() {
        lastResetTime = System.currentTimeMillis();
    }

    private String getAppId(final Context context) {
        return ManagedConfig.getDefaultUserId(context);
    }

    /**
     * Builds "Name:value" strings for the server. The form factor labels come from indices 1 to 3
     * of a resource array.
     */
    private List<String> buildDeviceProperties(Context context) {
        final AppPreferences prefs = AppPreferences.getInstance(context);

        String form = null;
        String[] FORM_FACTOR = context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value);
        // With the same preference and configuration, a false small check means medium or large is
        // true, so form always gets one of the three labels.
        if (this.isSmallFormFactor(context))
            form = FORM_FACTOR[1];
        else if (this.isMediumFormFactor(context))
            form = FORM_FACTOR[2];
        else if (this.isLargeFormFactor(context))
            form = FORM_FACTOR[3];

        List<String> properties = new ArrayList<String>();
        // GPS
        boolean gps = false;
        // getAllProviders lists providers whether or not they are enabled, so GPSSupported reports
        // presence of the GPS provider, not whether it is switched on.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                gps = true;
                break;
            }
        }
        properties.add("GPSSupported:" + gps);
        properties.add("Platform:android");
        String platformVersion = android.os.Build.VERSION.RELEASE; // e.g. "2.3.3"
        properties.add("PlatformVersion:" + platformVersion);
        // ClientVersion
        String version = this.getAppName();
        // ClientVersion is the manifest meta-data value returned by getAppName, not the package
        // versionName.
        properties.add("ClientVersion:" + version);

        // DisplayHeight
        Display display = getDefaultDisplay2(context);
        // getDefaultDisplay2 also logs the form factor the first time it is called.
        properties.add("DisplayHeight:" + display.getHeight());
        properties.add("DisplayWidth:" + display.getWidth());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        properties.add("DisplayDPI:" + metrics.densityDpi);

        String cellId = AppConfigProvider.getInstance().getSessionToken();
        if (cellId != null) {
            // WhiteLabel is added only when the configuration has a session token.
            properties.add("WhiteLabel:" + cellId);
        }
        // FormFactor
        properties.add("FormFactor:" + form);

        // Device Time
        DateTime dateTime = new DateTime();
        // Joda's toString gives ISO 8601 with the local offset, and the zone id is the region
        // name, e.g. "Europe/Berlin".
        String deviceTime = dateTime.toString();
        properties.add("DeviceTime:" + deviceTime);
        String deviceTimeZone = dateTime.getZone().getID();
        properties.add("DeviceTimeZone:" + deviceTimeZone);

        // Locale
        try {
            // If the JSON cannot be built, the Locale property is left out and the rest of the
            // list is still returned.
            properties.add("Locale:" + getLocaleInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the demo configuration sends the device description and ID; the ID may trigger a
        // Firebase token request.
        if (AppConfigProvider.getInstance().isDemo()) {
            properties.add("DeviceDesc:" + prefs.getDeviceDescription());
            properties.add("DeviceID:" + getDeviceId(context));
        }

        System.out.println("Device properties defined");
        return properties;
    }

    @SuppressLint("NewApi")
    public Display getDefaultDisplay2(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (!formFactorLogged) {
            Point size = new Point();
            display.getSize(size);
            size.x = display.getWidth();
            size.y = display.getHeight();
            String form = "Unknown";
            if (isSmallFormFactor(context))
                form = "Small";
            else if (isMediumFormFactor(context))
                form = "Medium";
            else if (isLargeFormFactor(context))
                form = "Large";
            form = "Form factor: " + form;
            form += "  DisplaySize: " + size.x + "w  " + size.y + "h";
            logger.log("AndroidApplicationProvider", "FormFactor: " + form);
            formFactorLogged = true;
        }
        return display;
    }

    public boolean isMediumFormFactor(Context context) {
        // Example: a large-class screen (layout size 3) with no stored preference is not large,
        // because 3 < 4, but matches medium, because 3 >= 3, so it is medium.
        String FORM_MEDIUM =
                context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[2];
        return !this.isLargeFormFactor(context) && this.matchesFormFactor(context, FORM_MEDIUM, 3);
    }

    public boolean isSmallFormFactor(Context context) {
        // Small is the fallback for everything neither medium nor large, including the normal and
        // small layout size classes.
        return !this.isMediumFormFactor(context) && !this.isLargeFormFactor(context);
    }

    public void openDocument(String url) {
        // The MIME type is derived from the URL itself; a null result sends openUrl down its
        // browser path.
        String mime = AbstractDownloadActivity.getMimeType(url);
        this.openUrl(url, mime);
    }

    /**
     * Cached statically on first use; later calls ignore their argument.
     */
    private static int getDensityDpi(Activity context) {
        if (densityDpi == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        }
        return densityDpi;
    }

    private String getDeviceId(Context context) {
        final AppPreferences prefs = AppPreferences.getInstance(context);
        // A stored ID is reused; only a missing one makes a Firebase token request, and the result
        // is saved for the next call.
        String deviceId = prefs.getLastDeviceId();
        if (deviceId == null) {
            String tag = "mobileclient";
            Log.d(tag, "Generating device ID token");
            deviceId = FirebaseInstanceId.getInstance().getToken();
            Log.d(tag, "  token generated");
            prefs.setLastDeviceId(deviceId);
        }
        return deviceId;
    }

    public boolean isLargeFormFactor(Context context) {
        String FORM_LARGE =
                context.getResources().getStringArray(PreferenceArrays.logon_preference_form_factor_value)[3];
        // Large when the stored form-factor preference equals the large label or, with no
        // preference, the screen layout size is at least 4, which is SCREENLAYOUT_SIZE_XLARGE.
        return this.matchesFormFactor(context, FORM_LARGE, 4);
    }

    public void emailTo(String address) {
        sendEmail(address, null, null);
    }

    public String getDeviceModel(Context context) {
        // Returns the ManagedConfig tenant id; the constructor stores it in preference slot 0.
        return ManagedConfig.getTenantId(context);
    }

    private String getDataDirectory(Context context) {
        // Returns the ManagedConfig MDM key, which the constructor passes to the session.
        return ManagedConfig.getMdmKey(context);
    }

    @Override
    public void resetState() {
        // Runs under a "Logon"/"Building page" progress message. The branding launcher is made the
        // current dialog before it opens, and any Throwable from opening is passed to the
        // launcher's own handleError.
        DialogHelper.runWithProgressMessage(new Runnable() {
            public void run() {
                //run your blocking operations here
                BrandingDownloadLauncher brandingAction = new BrandingDownloadLauncher(new NoOpListener(BrandingDownloadLauncher.TAG));

                AndroidApplicationProvider.this.getSession().setCurrentDialog(brandingAction);

                try {
                    AndroidApplicationProvider.this.getSession().openDialog(brandingAction);
                } catch (Throwable t) {
                    brandingAction.handleError(t);
                }

            }
        }, "Logon", "Building page");
    }

    public boolean isFlagged(String pageName) {
        // Example: a page cleared at time 1000 and a markLastReset at 2000 make this true; a page
        // flagged true is always true; an unknown page is false.
        boolean result = pageFlags.get(pageName) == Boolean.TRUE;
        if (!result && lastResetTime > 0) {
            Long timestamp = timestamps.get(pageName);
            if (timestamp != null && timestamp < lastResetTime)
                result = true;
        }
        return result;
    }

    private void addCallRecord(CallTiming record) {
        // Once a 101st record is added, the oldest record at index 0 is dropped, so at most 100
        // are kept.
        if (isTracingEnabled()) {
            callRecords.add(record);
            while (callRecords.size() > 100) {
                callRecords.remove(0);
            }
        }
    }

    void addEventRecord(DialogHelper.ErrorInfo record) {
        // Same 100-entry cap as call records, but recorded without checking tracing.
        eventRecords.add(record);
        while (eventRecords.size() > 100) {
            eventRecords.remove(0);
        }
    }

    public void refreshDeviceProperties(Context context) {
        // Needs the session to be set; the list replaces whatever properties the session held.
        List<String> properties = buildDeviceProperties(context);
        getSession().setDeviceProperties(properties);
    }

    @Override
    public String getErrorMessage(Throwable t) {
        // Uses the server response title when one exists; a null or blank title becomes "Error",
        // as do all other throwables.
        String message = null;
        if (t instanceof ServerException) {
            ServerException wse = (ServerException) t;
            if (wse.getResponse() != null)
                message = wse.getResponse().getTitle();
        }

        return message == null || message.trim().isEmpty() ? "Error" : message;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    protected void setSession(Application2 session) {
        this.session = session;
    }

    public void setActivityHolder(ActivityHost activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public String getAppName() {
        String result = "UNKNOWN";
        try {
            ApplicationInfo packageInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the "server_contract_version" meta-data from the manifest; "UNKNOWN" is
            // returned only when the package lookup fails.
            result = (String) packageInfo.metaData.get("server_contract_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Drawable getButtonIcon(MenuAction action) {
        // Substring matches are tried in order, so a path like "icons/phone.png" gets the phone
        // icon; a null or unmatched name gets the gray ball.
        String name = action.getIconName() == null ? "" : action.getIconName();
        if (name.contains("barcodeScan.png")) {
            return getDrawableById(DrawableRes.button_barcode_16);
        }
        if (name.contains("envelope.png")) {
            return getDrawableById(DrawableRes.button_email_16);
        }
        if (name.contains("fileUpload.png")) {
            return getDrawableById(DrawableRes.button_file_upload_16);
        }
        if (name.contains("phone.png")) {
            return getDrawableById(DrawableRes.button_phone_16);
        }
        if (name.contains("webURL.png")) {
            return getDrawableById(DrawableRes.button_web_16);
        }
        return getDrawableById(DrawableRes.icon_ball_gray);
    }

    @Override
    public DialogController createEditor(DialogRedirection dialogRedirection) {
        // Every editor redirection opens as a WorkbenchActivityLauncher.
        return new WorkbenchActivityLauncher(dialogRedirection);
    }

    @Override
    public void onEvent(CallTiming e) {
        // Seconds come from getElapsedMillis with two decimals, e.g. 1234 ms gives "1.23s"; the
        // leading "ms" figure comes from getElapsedTime.
        float seconds = e.getElapsedMillis() / 1000.0f;
        NumberFormat formatter = new DecimalFormat("0.00");
        String message =
                e.getElapsedTime() + "ms-" + e.getMethod() + " O:" + e.getRequestSize() + " I:" + e.getResponseSize() +
                        "  " + formatter.format(seconds) + "s";

        // Both this check and addCallRecord test tracing, so records are kept only with
        // diagnostics on; the log line is written either way.
        if (isTracingEnabled()) addCallRecord(e);

        logger.log("callEnd", message);
    }

    public class Notice {
        public Notice(String title, String body) {

        }
    }

    private boolean matchesFormFactor(Context context, String form, int minSize) {
        // A stored preference decides on its own; only when none is set does the screen layout
        // size class (small 1 to xlarge 4) count, and it matches when it is at least minSize.
        String formFactor = AppPreferences.getInstance(context).getFormFactor();
        if (formFactor == null) {
            Configuration configuration = context.getResources().getConfiguration();
            int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (size >= minSize)
                formFactor = form;
        }
        return formFactor != null && formFactor.equals(form);
    }

    private Drawable getDrawableById(int id) {
        // Resolved through the currently held activity, so it needs an activity holder.
        return getActivityContext().getResources().getDrawable(id);
    }

    @Override
    public void onCountedEvent(CallTiming callTiming) {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public SpannableStringBuilder handleError(ErrorMessage errorMessage) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        List<ErrorMessage2> umsgs = errorMessage.getUserMessages();
        // The icon spans need an activity, taken from the provider that Application2 holds as its
        // context.
        Activity activity = ((AndroidApplicationProvider) Application2.getInstance().getContext())
                .getActivityHolder().getActivity();
        if (umsgs != null && umsgs.size() > 0) {
            for (ErrorMessage2 msg : umsgs) {
                // Two spaces are appended, and the span below turns the first into the icon. For
                // example, an empty builder has length 2 after appending, giving span [0,1].
                ss.append("  ");
                int imageResource = msg.isInfo() ? DrawableRes.information_16 :
                        msg.isWarning() ? DrawableRes.warning_annotation_16 : DrawableRes.error_annotation_16;
                ss.setSpan(new ImageSpan(activity, imageResource, ImageSpan.ALIGN_BASELINE), ss.length() - 2, ss.length() - 1, 0);
                ss.append(msg.getMessage());
                // With two or more messages, each one, the last included, ends with a newline; a
                // single message gets none.
                if (1 < umsgs.size()) {
                    ss.append("\n");
                }
            }
        }

        // The fallbacks apply only when the user messages produced no text: known session errors
        // first, then the plain message if it is not blank.
        if (ss.length() == 0) {
            if (SessionErrors.isModelNotFound(errorMessage)) {
                ss.append("The server-side window handler has been unexpectedly closed.");
            } else if (SessionErrors.isSessionExpired(errorMessage)) {
                ss.append("The server-side session handler has expired.  Please log on again.");
            } else if (SessionErrors.isSessionNotFound(errorMessage)) {
                ss.append("The server-side session handler has been unexpectedly closed.  Please log on again.");
            } else if (errorMessage.getMessage() != null && errorMessage.getMessage().trim().length() > 0) {
                ss.append(errorMessage.getMessage());
            }
        }
        // If nothing else gave text, the error name is used, and after that a fixed generic
        // message, so the result is never empty.
        if (ss.length() == 0 && errorMessage.getName() != null) {
            ss.append(errorMessage.getName());
        }
        if (ss.length() == 0) {
            ss.append("Unidentified WSException returned.");
        }
        return ss;
    }

    @Override
    public Object handleException(Throwable t) {
        // Server exceptions that carry a response are formatted by handleError; the rest fall
        // through to the throwable's own text.
        if (t instanceof ServerException) {
            ServerException e = (ServerException) t;
            if (e.getResponse() != null) {
                return handleError(e.getResponse());
            }
        }
        SpannableStringBuilder ss = new SpannableStringBuilder();
        if (t.getMessage() != null) {
            // Messages of five characters or fewer are followed by a newline and toString, e.g.
            // "null" becomes "null\n" plus the class name and message; an empty message also takes
            // this path.
            if (t.getMessage().length() > 5)
                ss.append(t.getMessage());
            else {
                ss.append(t.getMessage());
                ss.append("\n");
                ss.append(t.toString());
            }
        }
        if (ss.length() == 0) {
            ss.append(t.toString());
        }
        return ss;
    }

    @Override
    public MessageView getMessageView(String name) {
        return null;
    }

    @Override
    public DialogController createDialogForKey(DialogRedirection dialogRedirection, String dialogHandle) {
        // Both key and value redirections open as FindPanelLauncher, the value form passing the
        // value on.
        return new FindPanelLauncher(dialogRedirection, dialogHandle);
    }

    @Override
    public DialogController createDialogForValue(DialogRedirection dialogRedirection, String dialogHandle, Object value) {
        return new FindPanelLauncher(dialogRedirection, dialogHandle, value);
    }

    @Override
    public BaseDialogController createQuery(DialogRedirection dialogRedirection) {
        return null;
    }

    public void setNotificationsAction(WorkbenchInfo notificationsAction) {
        this.notificationsAction = notificationsAction;
    }

    /**
     * Builds the notifications page from the application window's notifications action, if the
     * server sent one.
     */
    public void showNotifications() {
        // Nothing happens until setNotificationsAction has stored an action; the page is built on
        // the session's current dialog.
        if (notificationsAction != null) {
            PageBuilder.buildPage(getSession().getCurrentDialog(), notificationsAction);
        }
    }

    public void setPendingRequest(WorkbenchInfo workbenchInfo) {
        // Outside the demo configuration the argument is ignored and any earlier pending request
        // is kept.
        if (AppConfigProvider.getInstance().isDemo())
            this.pendingRequest = workbenchInfo;
    }

    public void refreshSessionAsync(final boolean relogon) {
        // The runnable reads pendingRequest when it runs, not when it is posted.
        if (pendingRequest != null) {
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    boolean expired = false;
                    try {
                        Application2.getInstance().applyUpdate(pendingRequest);
                    } catch (Throwable t) {
                        // Only in relogon mode is a server exception checked for the
                        // session-not-found or session-expired exception names; a match marks the
                        // session expired and starts LogonActivity instead of reporting the error.
                        if (relogon && t instanceof ServerException) {
                            ServerException wse = (ServerException) t;
                            if (wse.getResponse() != null) {
                                ErrorMessage errorMessage = wse.getResponse();
                                if (errorMessage.getName() != null) {
                                    if (errorMessage.getName().equals("com.dgoi.core.dialog" + ".SessionNotFoundException")
                                            || errorMessage.getName().equals("com.dgoi.core.dialog"
                                            + ".SessionExpiredException")) {
                                        expired = true;
                                        AndroidApplicationProvider.setSessionExpired();
                                        Intent intent = new Intent(AndroidApplicationProvider.getInstance().getActivityContext(), LogonActivity.intentClass());
                                        AndroidApplicationProvider.getInstance().getActivityContext().startActivity(intent);
                                    }
                                }
                            }
                        }
                        // Every other failure, including all failures without relogon, goes to the
                        // session's error handler.
                        if (!expired) {
                            Application2.getInstance().getErrorHandler().handleException(t);
                        }
                    }
                }
            };
            // The pending request name is used as the progress title. resetSessionExpired runs on
            // the calling thread right after posting, not inside the runnable.
            Application2.getInstance().getErrorHandler().postActionWithMessages(refreshRunnable, pendingRequest.getName(),
                    "Building page");
            resetSessionExpired();
        }
    }

    public void sendEmail(String address, String subject, String message) {
        // The type is "text/html" and the recipients go in an array; a null subject or body is
        // left out of the intent, and a failure to start is shown as an error.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (message != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        try {
            this.getActivityHolder().getActivity().startActivity(intent);
        } catch (Throwable t) {
            DialogHelper.showError(t);
        }
    }

    public void openUrl(String url, String mime) {
        // Spaces are escaped first, and a null or empty result opens nothing.
        url = UrlUtil.escapeSpaces(url);
        if (url != null && !url.isEmpty()) {
            boolean preferViewer = false;
            Intent intent = null;
            if (mime != null) {
                String urlMime = AbstractDownloadActivity.getMimeType(url);
                // When third-party apps are enabled and the URL has a MIME type, HTML opens in the
                // configured view intent and anything else in FileDocumentActivity, even when the
                // given MIME type is an image.
                if (this.getSession().isThirdPartyAppsEnabled() && urlMime != null) {
                    if (urlMime.startsWith("text/htm")) {
                        intent = AppConfigProvider.getInstance().createViewIntent(getActivityContext(), url);
                    } else {
                        intent = new Intent(this.getActivityHolder().getActivity(),
                                            FileDocumentActivity.intentClass());
                        intent.putExtra("DownloadAndDisplayActivity.doc_url", url);
                    }

                } else if (mime.startsWith("image")) {
                    intent = new Intent(this.getActivityHolder().getActivity(),
                                        ImageDocumentActivity.intentClass());
                    intent.putExtra("DownloadAndDisplayActivity.doc_url", url);
                    preferViewer = true;
                } else {
                    // With a MIME type that fits neither branch, no intent is built and only this
                    // message is shown.
                    DialogHelper.showMessage("Unable to display URL: " + url);
                }
            } else {
                url = !url.toLowerCase().startsWith("http") ? "http://" + url : url;
                intent = AppConfigProvider.getInstance().createViewIntent(getActivityContext(), url);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    preferViewer = true;
                }
            }
            if (intent != null) {
                try {
                    // Third-party apps are required for any intent that is not a viewer; if
                    // requireThirdPartyApps throws, the activity is not started and the error is
                    // shown.
                    if (!preferViewer) getSession().requireThirdPartyApps();
                    this.getActivityHolder().getActivity().startActivity(intent);
                } catch (Throwable t) {
                    DialogHelper.showError(t);
                }
            }
        }
    }

    @Override
    public void shutdown() {
        // On re-entry during a redirect, the message is shown and the forced-close activity is
        // started in a finally block, so it starts even if showing the message fails.
        if (redirecting) {
            // Re-entered while a redirect is already in progress
            try {
                getErrorHandler().showMessage("Unexpected error", "application closed (AndroidApplicationProvider" +
                        ".redirectToLogin)");
            } finally {
                startLogonActivity();
            }
        }
        redirecting = true;

        LogonController controller = new LogonController();
        // The dialog stack is cleared before the logon dialog opens, so it becomes the only
        // dialog; if opening fails, the error is reported and the forced-close activity is
        // started.
        this.getSession().clearDialogStack();
        try {
            this.getSession().openDialog(controller);
        } catch (Throwable e) {
            e.printStackTrace();
            getErrorHandler().handleException(e);
            startLogonActivity();
        }
        redirecting = false;
    }

    public void setPageFlag(String pageName, boolean flag) {
        // Flagging true removes the clear time, so only the explicit flag counts. Clearing records
        // the current time, so a later markLastReset makes the page count as flagged again through
        // isFlagged.
        if (flag) {
            timestamps.remove(pageName);
            pageFlags.put(pageName, Boolean.TRUE);
        } else {
            pageFlags.remove(pageName);
            timestamps.put(pageName, System.currentTimeMillis());
        }
    }
}
