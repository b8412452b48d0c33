/*
 * Drives the logon screen: it reads saved tenant slots and credentials from AppPreferences, fills
 * the tenant spinner and the fields, then brands the screen for the chosen tenant and submits a
 * logon through the LogonController. Branding is set in applyBranding on each resume. The sizes
 * that need measured view heights are set later in updateLayout, which a global layout listener on
 * mainViewColor calls for a few passes after each resume or configuration change. A tenant id
 * found in the static tenant map redirects to the web logon activity instead. A change of tenant,
 * made in the spinner or in Settings, relaunches the activity through intentClass.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.android.AppConfig;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.AppFileUtils;
import com.eldato.android.AppPreferences;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.BrandedLogin;
import com.eldato.android.EldatoLog;
import com.eldato.android.DialogHelper;
import com.eldato.android.fragment.ImagePickerPanel;
import com.eldato.android.controller.AbstractActivityLauncher;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.LogonController;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.IdResources;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.resources.StringResources;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.UiUtil;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.gml.GlobalGML;

import app.core.Application2;
import app.core.HostConfig;
import app.core.ServerException;
import com.github.openjson.JSONException;
import app.dialog.client.RpcClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Logon activity that serves as the branding target, the menu handler, the checkbox listener, the
 * logon button listener and the tenant spinner listener all at once, so every callback below
 * checks which view or item fired before it acts.
 */
public class LogonActivity extends BaseActivity
    implements BrandedActivity, NextActivityProvider, View.OnClickListener, MenuItem.OnMenuItemClickListener,
    CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{

    /**
     * Calls updateLayout on each layout pass. It is added in onResume and onConfigurationChanged,
     * removed in onPause, and removes itself after a few passes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Counts updateLayout passes since the listener was last added; zeroed at each point where the
     * listener is added.
     */
    private int layoutChangeCount;

    /**
     * The view controller comes from the ControllerContext that getUtil puts into the intent
     * extras, so the cast holds only for that context.
     */
    private LogonController getLogonViewController()
    {
        return (LogonController) getUtil().getViewController();
    }

    /**
     * Target used by relaunchIntent, so a relaunch opens this class rather than reopening the
     * current activity.
     */
    public static Class<?> intentClass()
    {
        return LogonActivityV2.class;
    }

    /**
     * Dialog id handled by onCreateDialog; onCreate shows this dialog when the selected slot has
     * no tenant id.
     */
    private static final int TENANT_ID_DIALOG = 1;

    // Controls
    private ImageView hexagonBugImage;
    private View poweredByView;
    private View credentialsStartFiller;
    private ScrollView logonScroll;
    private LinearLayout outerCredentialsHolder;
    private LinearLayout credentialsBrandingHolder;
    private LinearLayout checkboxHolder;
    private ImageView bottomLogoImage;
    private ImageView backgroundImage;
    private ImageView topLogoImage;
    private View topLogoHolder;
    private LinearLayout mainViewImage;
    private LinearLayout poweredByEldato;
    private FrameLayout mainViewColor;
    private View introspectSmall;
    private View introspectMedium;
    private View introspectLarge;
    private Spinner tenantSpinner;
    private EditText userIdField;
    private EditText passwordField;
    private CheckBox savePasswordCheckbox;
    private CheckBox showPasswordCheckbox;
    private Button logonButton;
    private TextView forgotPasswordText;

    // Menu Items
    private MenuItem settingsMenuItem;
    private MenuItem versionMenuItem;
    private MenuItem marketMenuItem;

    /**
     * Built for the selected tenant in applyBranding; updateLayout and the spinner adapter read it
     * later.
     */
    private BrandedLogin brandingHelper;
    /**
     * Branding title from brandingHelper; it decides between the generic header styling and the
     * plain styling.
     */
    private String brandingType;
    /**
     * True only when the branding has a background URL and a credentials start value; it hides
     * both logos and sizes the filler in updateLayout.
     */
    private boolean hasHeaderBranding;
    /**
     * Top logo height as a percent of display height; applyBranding defaults it to 25.
     */
    private Integer topLogoPercent;
    /**
     * Explicit top logo height in pixels, or null to use topLogoPercent instead.
     */
    private Integer topLogoHeight;
    private Integer bottomLogoPercent;
    /**
     * Set when Settings is opened, so the next onResume keeps the typed password and its
     * visibility.
     */
    private boolean returningFromSettings;
    /**
     * Slot and tenant id, as "slot-tenantId", captured when Settings opens; onResume compares it
     * with the current key to decide on a relaunch.
     */
    private String tenantKey;
    /**
     * Set before goBack when another activity takes over, so onDestroy does not exit the process.
     */
    private boolean relaunching;
    /**
     * Set by setBrandedMode; while set, applyBranding skips the default style setup, and once
     * branding is done it clears the flag and briefly disables the logon button.
     */
    private boolean brandedModePending;

    /**
     * Together with relaunching and the controller result, decides in onDestroy whether to end the
     * process.
     */
    private boolean backPressed;
    /**
     * Sticky flag: the password watcher only ever sets it to true, and it is reset from the field
     * content in onCreate and onResume. While it is false, a user id edit or showing the password
     * wipes the password.
     */
    private Boolean passwordEmpty;
    private boolean logonInProgress;

    /**
     * Drops the one selection event that follows each repopulation of the spinner, so only a real
     * user choice relaunches.
     */
    private boolean skipNextTenantSelect = true;

    /**
     * Tenant ids that log on through a web page, each mapped to its logon URL; rebuilt in every
     * onCreate.
     */
    private static Map<String, TenantEntry> tenantMap;

    /**
     * Pairs a tenant id with the URL that startTenantWebLogon passes to the web logon activity.
     */
    private class TenantEntry
    {
        public final String logonUrl;
        public final String tenantId;

        TenantEntry(String tenantId, String logonUrl)
        {
            this.tenantId = tenantId;
            this.logonUrl = logonUrl;
        }
    }

    /**
     * Keys each entry by its own tenantId, so lookups in startTenantWebLogon use the exact tenant
     * id string and are case sensitive.
     */
    private Map<String, TenantEntry> buildTenantMap()
    {
        Map<String, TenantEntry> tenantEntries = new HashMap<>();
        TenantEntry tenantEntry = new TenantEntry("lear", "https://sso.vendor.example/vs404/SAMLResponse/portal");
        tenantEntries.put(tenantEntry.tenantId, tenantEntry);
        tenantEntry = new TenantEntry("southerncompany",
            "https://auth.customer.example/HostedRedirect.aspx?app=MobileApp");
        tenantEntries.put(tenantEntry.tenantId, tenantEntry);
        return tenantEntries;
    }

    //
    // Lifecycle Methods
    //

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // A configuration change alters the measured heights, so layout monitoring restarts and
        // updateLayout gets a fresh run of passes.
        mainViewColor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutChangeCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        EldatoLog.debugTagged("LogonActivity.onCreate", "Start");

        // Filled before any tenant lookup below, since startTenantWebLogon at the end of onCreate
        // reads it.
        tenantMap = buildTenantMap();

        ActivityController.beginSession(this);

        // Created before super.onCreate, because onResume and onConfigurationChanged register this
        // same instance and onPause must remove that same instance.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                LogonActivity.this.updateLayout();
            }
        };

        AppPreferences appPrefs = AppPreferences.getInstance(getBaseContext());
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.activity_logon);

        // These views must exist in the inflated layout; most are used later without null checks.
        hexagonBugImage = (ImageView) findViewById(ResourceIds.cHexagonBug);
        outerCredentialsHolder = (LinearLayout) findViewById(ResourceIds.cOutterCredentialsHolder);
        credentialsBrandingHolder = (LinearLayout) findViewById(ResourceIds.cCredentialsBranding);
        logonScroll = (ScrollView) findViewById(ResourceIds.cLogonBox);
        poweredByView = (View) findViewById(ResourceIds.cPoweredBy);
        poweredByEldato = (LinearLayout) findViewById(ResourceIds.cPoweredByEldato);
        tenantSpinner = (Spinner) findViewById(ResourceIds.cTenantSpinner);
        userIdField = (EditText) findViewById(ResourceIds.cUserId);
        passwordField = (EditText) findViewById(ResourceIds.cPassword);
        checkboxHolder = (LinearLayout) findViewById(ResourceIds.cCheckboxHolder);
        showPasswordCheckbox = (CheckBox) findViewById(ResourceIds.cShowPasswordCheckbox);
        savePasswordCheckbox = (CheckBox) findViewById(ResourceIds.cSavePasswordCheckbox);
        logonButton = (Button) findViewById(ResourceIds.cLogonButton);
        forgotPasswordText = (TextView) findViewById(ResourceIds.cForgotPassword);
        topLogoImage = (ImageView) findViewById(ResourceIds.cTopLogoImage);
        bottomLogoImage = (ImageView) findViewById(ResourceIds.cBottomLogoImage);
        mainViewColor = (FrameLayout) findViewById(ResourceIds.cMainViewColor);
        mainViewImage = (LinearLayout) findViewById(ResourceIds.cMainViewImage);
        backgroundImage = (ImageView) findViewById(ResourceIds.cBackgroundImage);
        credentialsStartFiller = (View) findViewById(ResourceIds.cCredentialsVStartFiller);
        topLogoHolder = findViewById(ResourceIds.cTopLogoImageHolder);

        // The three placeholder views are looked up only when their container exists; updateLayout
        // reads their heights to size DisplayUtils placeholders.
        View introspectLL = findViewById(ResourceIds.cIntrospectLL);
        if (introspectLL != null)
        {
            introspectSmall = introspectLL.findViewById(ResourceIds.cIntrospectSmall);
            introspectMedium = introspectLL.findViewById(ResourceIds.cIntrospectMedium);
            introspectLarge = introspectLL.findViewById(ResourceIds.cIntrospectLarge);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The order matters: the spinner must be filled before the credentials, and both before
        // the listeners are attached, so the initial setText calls do not trigger the watchers.
        int tenantSelection = getInitialTenant(appPrefs);
        populateTenantSpinner(appPrefs, tenantSelection);
        fillCredentials(appPrefs, tenantSelection);

        // Add listeners on all views
        tenantSpinner.setOnItemSelectedListener(this);
        // Starts with the password masked; the show checkbox later swaps the transformation.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit that leaves the field blank or whitespace only sets passwordEmpty, and
                // it stays set until the next recompute.
                boolean empty = passwordField.getText().toString().trim().length() == 0;
                passwordEmpty = passwordEmpty || empty;
            }
        });
        userIdField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Changing the user id wipes a password the user has not typed in an emptied
                // field, for example a saved password filled in for the previous user.
                if (!passwordEmpty)
                    passwordField.setText("");
            }
        });
        showPasswordCheckbox.setOnCheckedChangeListener(this);
        savePasswordCheckbox.setOnCheckedChangeListener(this);
        logonButton.setOnClickListener(this);
        // Forgot password stores the current fields as host config, then opens the reset dialog
        // for the typed user id under a progress message. The home activity is started whether or
        // not the dialog opened.
        forgotPasswordText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitLogonRequest();
                // Built on the UI thread before the runnable, so the launcher uses the user id as
                // it was at the moment of the click.
                final AbstractActivityLauncher launcher = AppConfigProvider.getInstance()
                    .createHandler(userIdField.getText().toString());
                DialogHelper.runWithProgressMessage(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Application2.getInstance().openDialog(launcher);
                        }
                        catch (JSONException | ServerException e)
                        {
                            // JSON and server failures are shown as an error dialog; the finally
                            // block below still runs.
                            DialogHelper.showError(e);
                        }
                        finally
                        {
                            AndroidApplicationProvider.startHomeActivity();
                        }
                    }
                }, "Forgot password", "Loading...");
            }
        });

        // First real value of the flag, set after fillCredentials and the watchers are in place.
        passwordEmpty = passwordField.getText().toString().isEmpty();

        // An empty or whitespace-only tenant id for the selected slot asks the user for one; any
        // other id may redirect to web logon.
        String tenantId = appPrefs.getTenantId(getSelectedTenantId()).trim();
        if (tenantId.equals(""))
        {
            showDialog(TENANT_ID_DIALOG);
        }
        else
        {
            startTenantWebLogon(tenantId);
        }

        EldatoLog.debugTagged("LogonActivity.onCreate", "End");
    }

    /**
     * Builds the tenant id prompt. The dialog has only a Continue button, and the value is stored
     * without trimming or checks.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog returnDialog;
        if (id == TENANT_ID_DIALOG)
        {
            LayoutInflater factory = LayoutInflater.from(this);
            // The shared text entry layout is reused; the first label is hidden and the second
            // shows the hint about Settings.
            final View entryView = factory.inflate(LayoutResources.alert_dialog_text_entry, null);
            final EditText edit = (EditText) entryView.findViewById(ResourceIds.cEditText1);
            edit.setSingleLine();
            TextView dlgTextView = (TextView) entryView.findViewById(ResourceIds.cTextView1);
            dlgTextView.setVisibility(View.GONE);
            dlgTextView = (TextView) entryView.findViewById(ResourceIds.cTextView2);
            dlgTextView.setVisibility(View.VISIBLE);
            dlgTextView
                .setText("You can change this later in Settings by pressing the menu button on the logon screen.");

            AlertDialog.Builder tenantDialog = new AlertDialog.Builder(this);
            tenantDialog.setTitle("Enter Tenant ID");
            tenantDialog
                .setMessage("You must enter the tenant id assigned to your company by Examplesoft before" +
                    " you may use this application.  This is the same tenant id you use when logging on with a PC.");
            tenantDialog.setView(entryView);
            LogonActivity activity = this;
            tenantDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Saved into the slot selected now, then checked against the web logon map
                    // just as onCreate checks it.
                    String tenantId = edit.getText().toString();
                    AppPreferences.getInstance(activity).setTenantId(getSelectedTenantId(), tenantId);
                    startTenantWebLogon(tenantId);
                }
            });
            returnDialog = tenantDialog.create();
        }
        else
            returnDialog = super.onCreateDialog(id);
        return returnDialog;
    }

    /** Populate the menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu comes from the IdResources.logon resource; every item looked up here must exist
        // in it, because listeners are set without null checks.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(IdResources.logon, menu);
        // Hold onto menu items
        marketMenuItem = menu.findItem(ResourceIds.cMenuMarket);
        marketMenuItem.setOnMenuItemClickListener(this);
        settingsMenuItem = menu.findItem(ResourceIds.cMenuSettings);
        settingsMenuItem.setOnMenuItemClickListener(this);
        versionMenuItem = menu.findItem(ResourceIds.cMenuVersion);
        versionMenuItem.setOnMenuItemClickListener(this);
        // Make the menu items show on action bar
        marketMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Market and Settings are shown on the action bar; Version stays in the overflow menu.
        settingsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A session counts as active only when the controller exists and reports a return result.
        boolean sessionActive = getLogonViewController() != null
            && getLogonViewController().getReturnResult();
        // The process ends only when back was pressed, no relaunch or web redirect is under way,
        // and no session is active.
        if (!relaunching && !sessionActive)
        {
            if (backPressed)
            {
                System.exit(0);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Bitmaps are released and layout monitoring stops while paused; onResume reloads both.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        recycleImages();
        mainViewColor.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /**
     * Resets caches and per-session state, brands the screen, and either relaunches because the
     * tenant changed in Settings or refreshes the credential widgets.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The branch below tests returningFromSettings, so a return from Settings keeps the typed
        // password and its visibility.
        getUtil().createHandler();

        if (logonButton != null)
            logonButton.setEnabled(true);

        // Branding runs before the tenant check below, so a relaunch still leaves a branded screen
        // for the moment it is visible.
        applyBranding();

        // Leftover files, image caches, the RPC call timer and the bitmap base URL are cleared on
        // every return to the logon screen, so nothing from a previous session is reused.
        FileDocumentActivity.clearTempFiles(this);
        ImagePickerPanel.createFullSizeCache(this).clear();
        AsyncImageLoader.createDiskCache(this).clear();

        RpcClient.resetLastCallTime();
        BitmapHelper.clearBaseUrl();
        AppFileUtils.clearCache(this);

        // Small form factors are locked to portrait here; applyBranding sets the orientation
        // again, to portrait for header branding and to the sensor otherwise.
        if (getAndroidApplicationProvider().isSmallFormFactor(this))
        {
            // Force portrait layout for small phones
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppPreferences appPrefs = AppPreferences.getInstance(getBaseContext());
        // Repopulating the spinner fires a selection event; this flag makes onItemSelected skip
        // that event.
        skipNextTenantSelect = true;
        refreshTenantSpinner(appPrefs);
        int selectedTenantId = getSelectedTenantId();
        // Key format matches the one built in onMenuItemClick, for example slot 2 with tenant
        // "acme" gives "2-acme".
        String configurationKey = selectedTenantId + "-" + appPrefs.getTenantId(selectedTenantId);
        // tenantKey is null until Settings has been opened, so a plain resume never relaunches. A
        // key that differs after Settings, such as "2-acme" against "2-beta", relaunches the
        // activity.
        if (tenantKey != null && !configurationKey.equals(tenantKey))
            relaunchIntent();
        else
        {
            // The save password option is hidden, and unchecked, when preferences do not allow
            // saving, so saveCredentials then stores an empty password.
            if (appPrefs.isSavePasswordAllowed())
                savePasswordCheckbox.setVisibility(View.VISIBLE);
            else
            {
                savePasswordCheckbox.setVisibility(View.GONE);
                savePasswordCheckbox.setChecked(false);
            }

            // The link text is set only when a reset handler exists; otherwise the view is hidden.
            if (hasPasswordResetService())
                forgotPasswordText.setText(Html.fromHtml("<u><i>Forgot password</i></u>"));
            else
                forgotPasswordText.setVisibility(View.GONE);

            // Coming back from Settings keeps the field and its visibility as they were; any other
            // resume hides the password and reloads it from preferences.
            if (returningFromSettings)
                returningFromSettings = false;
            else
            {
                // Default to not show password
                showPasswordCheckbox.setChecked(false);
                // Show last saved password if any
                if (!savePasswordCheckbox.isChecked())
                    passwordField.setText("");
                else
                {
                    // Reloads the stored password for the slot, which is empty unless a saved
                    // password exists.
                    passwordField.setText(appPrefs.getPassword(selectedTenantId));
                }
            }
            // returningFromSettings is false here (the branch above clears it), so passwordEmpty is
            // always recomputed from the field as the branch above left it.
            if (!returningFromSettings)
                passwordEmpty = passwordField.getText().toString().isEmpty();

            // applyBranding above clears this flag when it finishes, so this second call runs only
            // when the flag is still set at this point.
            if (brandedModePending)
            {
                applyBranding();
            }
            // Monitoring restarts with a zero count so updateLayout can resize once the new views
            // are measured.
            mainViewColor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutChangeCount = 0;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    //
    // Helpers
    //

    // Branding
    @Override
    public void setBrandedMode()
    {
        // Only sets a flag; the branding itself happens on the next applyBranding, which also
        // briefly disables the logon button.
        brandedModePending = true;
    }

    /**
     * Sets background, logos, orientation, font colour and widget styling from the branding for
     * the selected tenant. Sizes that need measured views are left to updateLayout. Any exception
     * here is shown as a titled error, which leaves the screen partly branded.
     */
    private void applyBranding()
    {
        try
        {
            // Clear all images
            recycleImages();

            // Old bitmaps are released first, so every image view is reloaded or hidden below.
            String tenantId = AppPreferences.getInstance(this).getTenantId(getSelectedTenantId());

            // The default style values are set up only when no branded mode is pending.
            if (!brandedModePending)
            {
                GlobalGML.initDefaultValues(tenantId);
                GlobalGML.applyActionBarStyle(getSupportActionBar());
            }

            brandingHelper = BrandedLogin.create(tenantId);
            brandingType = brandingHelper.getTitle(this, tenantId);
            // Detect if this is header branding style
            hasHeaderBranding = (brandingHelper.hasBackgroundUrl(this, tenantId) && (null != brandingHelper
                .getCredentialsVStart(this, tenantId)));
            // Detect if background color is present
            if (null != brandingHelper.getBackgroundColor(this, tenantId))
                mainViewColor.setBackgroundColor(brandingHelper.getBackgroundColor(this, tenantId));
            else
                mainViewColor.setBackgroundColor(Color.TRANSPARENT);
            // The display size caps the background and logo bitmaps requested from the branding
            // helper.
            Display display = getAndroidApplicationProvider().getDefaultDisplay2(this);

            // Load the background sized for the display
            if (brandingHelper.hasBackgroundUrl(this, tenantId))
            {
                Drawable backgroundDrawable = brandingHelper.getBackgroundDrawable(this, tenantId,
                    display.getWidth(), display.getHeight());
                if (null != backgroundDrawable)
                {
                    backgroundImage.setVisibility(View.VISIBLE);
                    String styleStr = brandingHelper.getBackgroundPlacement(this, tenantId);
                    // A missing placement counts as stretch: the drawable becomes the view
                    // background and no foreground image is kept.
                    if (null == styleStr || styleStr.equals("stretch"))
                    {
                        backgroundImage.setImageDrawable(null); // Explicitly clear
                        setViewBackground(backgroundImage, backgroundDrawable);
                    }
                    else if (styleStr.equals("tile"))
                    {
                        // Tiling works only with a BitmapDrawable; any other drawable type hides
                        // the background.
                        if (backgroundDrawable instanceof BitmapDrawable)
                        {
                            setViewBackground(backgroundImage, null); // Explicitly clear, so is just background drawable
                            setViewBackground(backgroundImage, backgroundDrawable);
                            ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                            setViewBackground(backgroundImage, backgroundDrawable);
                        }
                        else
                            backgroundImage.setVisibility(View.GONE);
                    }
                    else if (styleStr.equals("fit"))
                    {
                        // Fit shows the drawable as the image content and lets the view bounds
                        // follow its aspect ratio.
                        backgroundImage.setImageDrawable(backgroundDrawable);
                        setViewBackground(backgroundImage, null); // Explicitly clear, so image remains
                        backgroundImage.setAdjustViewBounds(true);
                    }
                    else if (styleStr.equals("fill"))
                    {
                        // Fill scales the image to cover the view and crops whatever overflows.
                        backgroundImage.setImageDrawable(backgroundDrawable);
                        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        setViewBackground(backgroundImage, null);
                    }
                }
                else
                    backgroundImage.setVisibility(View.GONE);
            }
            else
                backgroundImage.setVisibility(View.GONE);

            // Based on header branding mode, do top and bottom logo placement
            if (hasHeaderBranding)
            {
                // Header branding shows no logos; the filler pushes the credentials down by the
                // amount updateLayout computes.
                topLogoImage.setVisibility(View.GONE);
                bottomLogoImage.setVisibility(View.GONE);
                credentialsStartFiller.setVisibility(View.VISIBLE);
                // Set to portrait so header branding is shown appropriately
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                // The last request wins, so header branding ends up fixed in portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                // Without header branding the filler takes no space.
                credentialsStartFiller.setVisibility(View.GONE);
                // Follow the sensor orientation - use the same values for branded and unbranded
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Top logo height: an explicit value from getTopLogoColor, converted from dp to
                // pixels, wins. Otherwise a percent of the display height is used, 25 by default;
                // for example, 25 percent of a 1920 pixel display gives 480.
                if (brandingHelper.hasTopLogo(this, tenantId))
                {
                    topLogoHeight = brandingHelper.getTopLogoColor(this, tenantId);
                    if (topLogoHeight != null)
                        topLogoHeight = DisplayUtils.dpToPx(topLogoHeight);
                    // The percent is kept even when an explicit height exists, because
                    // fitLogoToView in updateTopLogo still takes it.
                    topLogoPercent = brandingHelper.getTopLogoSize(this, tenantId);
                    if (topLogoPercent == null)
                        topLogoPercent = 25;
                    int percentage = topLogoPercent;
                    double fraction = percentage;
                    fraction = fraction / 100;
                    int defaultHeight = (int) (fraction * getAndroidApplicationProvider().getDisplay()
                        .getHeight());
                    // The same height rule is applied again to the holder in updateTopLogo.
                    int realHeight = topLogoHeight != null ? topLogoHeight : defaultHeight;
                    Drawable topDrawable = brandingHelper.getTopLogoDrawable(this, tenantId,
                        display.getWidth(), realHeight);
                    if (null != topDrawable)
                    {
                        topLogoImage.setImageDrawable(topDrawable);
                        topLogoImage.setVisibility(View.VISIBLE);
                        updateTopLogo();
                    }
                    else
                    {
                        topLogoImage.setVisibility(View.GONE);
                    }
                }
                else if (brandingHelper.isCached(tenantId))
                {
                    // A cached branding without a top logo hides it. When the branding is not
                    // cached, the view is left as it was.
                    topLogoImage.setVisibility(View.GONE);
                }

                if (brandingHelper.hasBottomLogo(this, tenantId))
                {
                    // The bottom logo uses only the percent rule, 25 by default, for the size it
                    // requests; its final fit waits for updateLayout.
                    bottomLogoPercent = brandingHelper.getBottomLogoSize(this, tenantId);
                    if (bottomLogoPercent == null)
                        bottomLogoPercent = 25;
                    int percentage = bottomLogoPercent;
                    double fraction = percentage;
                    fraction = fraction / 100;
                    int defaultHeight = (int) (fraction * getAndroidApplicationProvider().getDisplay()
                        .getHeight());
                    Drawable bottomDrawable = brandingHelper.getBottomLogoDrawable(this, tenantId,
                        display.getWidth(), defaultHeight);
                    if (null != bottomDrawable)
                    {
                        bottomLogoImage.setImageDrawable(bottomDrawable);
                        bottomLogoImage.setVisibility(View.VISIBLE);
                        // Placement may be center, top or bottom; any other value keeps the
                        // current gravity.
                        String bottomLogoPlacement = brandingHelper.getBottomLogoPlacement(this, tenantId);
                        if (bottomLogoPlacement != null)
                        {
                            LinearLayout.LayoutParams logoParams =
                                (LinearLayout.LayoutParams) bottomLogoImage.getLayoutParams();
                            switch (bottomLogoPlacement)
                            {
                                case "center":
                                    logoParams.gravity = Gravity.CENTER;
                                    break;
                                case "top":
                                    logoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                                    break;
                                case "bottom":
                                    logoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                    break;
                                default:
                                    break;
                            }
                            bottomLogoImage.setLayoutParams(logoParams);
                        }
                    }
                    else
                    {
                        bottomLogoImage.setVisibility(View.GONE);
                    }
                }
                else
                {
                    bottomLogoImage.setVisibility(View.GONE);
                }
            }

            // Finally do the font color
            Integer fontColorRaw = brandingHelper.getFontColor(this, tenantId);
            // When the branding gives a font colour, the text and hints of the inputs, the
            // checkboxes and the forgot password link all take it.
            if (null != fontColorRaw)
            {
                showPasswordCheckbox.setTextColor(fontColorRaw);
                savePasswordCheckbox.setTextColor(fontColorRaw);
                userIdField.setTextColor(fontColorRaw);
                userIdField.setHintTextColor(fontColorRaw);
                passwordField.setTextColor(fontColorRaw);
                passwordField.setHintTextColor(fontColorRaw);
                forgotPasswordText.setTextColor(fontColorRaw);
                forgotPasswordText.setHintTextColor(fontColorRaw);
            }

            // An empty or missing session token hides the powered-by view in the generic style.
            String currentSessionToken = AppConfigProvider.getInstance().getSessionToken();
            // The generic branding type gets a built header, the hexagon image, a light grey
            // credentials panel, stacked 250dp checkboxes and a blue logon button. Every other
            // type undoes each of these changes, so switching tenants leaves no leftovers.
            if (isHexagonGeneric())
            {
                buildBrandingHeader();
                hexagonBugImage.setVisibility(View.VISIBLE);
                UiUtil.applyLayoutSize((FrameLayout.LayoutParams) hexagonBugImage.getLayoutParams(), this);
                if (currentSessionToken == null || currentSessionToken.length() == 0)
                    poweredByView.setVisibility(View.GONE);
                // The same colour fields are set in both branches so that whichever ran last
                // decides the look.
                outerCredentialsHolder.setBackgroundColor(0xFFF2F2F2);
                checkboxHolder.setOrientation(LinearLayout.VERTICAL);
                savePasswordCheckbox.getLayoutParams().width = DisplayUtils.dpToPx(250);
                showPasswordCheckbox.getLayoutParams().width = DisplayUtils.dpToPx(250);
                ((LinearLayout.LayoutParams) showPasswordCheckbox.getLayoutParams()).setMargins(0, 0, 0, 0);
                ViewCompat.setBackgroundTintList(logonButton, ColorStateList.valueOf(0xFF006E96));
                logonButton.setTextColor(0xFFFFFFFF);
            }
            else
            {
                // The header views are removed here because buildBrandingHeader filled them for
                // the generic style.
                hexagonBugImage.setVisibility(View.GONE);
                credentialsBrandingHolder.removeAllViews();
                poweredByView.setVisibility(View.VISIBLE);
                outerCredentialsHolder.setBackgroundColor(0);
                checkboxHolder.setOrientation(LinearLayout.HORIZONTAL);
                savePasswordCheckbox.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                showPasswordCheckbox.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) showPasswordCheckbox.getLayoutParams()).setMargins(
                    DisplayUtils.dpToPx(15), 0, 0, 0);
                ViewCompat.setBackgroundTintList(logonButton, ColorStateList.valueOf(0xFFD6D7D7));
                logonButton.setTextColor(0xFF565658);
            }
            // The second powered-by panel stays visible only when the session token equals one
            // fixed value and the current time is before a fixed cutoff; otherwise it is hidden.
            LocalDateTime now = new LocalDateTime();
            final LocalDateTime then = new LocalDateTime(2018, 6, 14, 0, 0);
            if (!"PC-DMIS".equals(AppConfigProvider.getInstance().getSessionToken())
                || !now.isBefore(then))
            {
                poweredByEldato.setVisibility(View.GONE);
            }

            // Clearing the flag here makes the next resume run full default branding again.
            if (brandedModePending)
            {
                brandedModePending = false;
                disableLogonButtonBriefly();
            }
        }
        catch (Exception e)
        {
            // Failures from the branding helper or from missing views end up here instead of
            // crashing onResume.
            DialogHelper.showTitledError("Branding Error", e);
        }
    }

    /**
     * Runs on global layout passes to apply sizes that need measured heights: the layout mode, the
     * placeholder sizes, the header filler, and the fit of both logos against the space left.
     */
    private void updateLayout()
    {
        Display display = getAndroidApplicationProvider().getDefaultDisplay2(this);
        int displaySize = display.getHeight();
        int contentViewSize = mainViewColor.getHeight();
        // Example: a 1920 pixel display with a 1776 pixel content view gives 144 pixels outside
        // the content.
        int nonContentViewSize = displaySize - contentViewSize;

        getAndroidApplicationProvider().setLayoutMode(nonContentViewSize);

        // The three placeholder views must exist here; their heights feed DisplayUtils for use
        // elsewhere.
        DisplayUtils.setPlaceholderPadding(introspectSmall.getHeight());
        DisplayUtils.setPlaceholderHeight(introspectMedium.getHeight());
        DisplayUtils.setPlaceholderSize(introspectLarge.getHeight());

        // Display height minus the outside part, which is the content height; 1920 minus 144 gives
        // 1776 in the example.
        int statusBarHeight = getAndroidApplicationProvider().getDefaultDisplay2(this).getHeight()
            - nonContentViewSize;

        String tenantId = AppPreferences.getInstance(this).getTenantId(getSelectedTenantId());

        // Stop monitoring layout changes after a few passes.
        if (layoutChangeCount++ > 5) {
            // The count is compared before it is increased, so the seventh pass removes the
            // listener; that pass still finishes the work below.
            mainViewColor.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        // The filler height is a percent of the content height; for example, a start of 30 with
        // 1776 pixels gives 532.
        if (hasHeaderBranding)
        {
            LinearLayout.LayoutParams layoutParameters =
                (LinearLayout.LayoutParams) credentialsStartFiller.getLayoutParams();
            double double1 = brandingHelper.getCredentialsVStart(this, tenantId);
            double double2 = statusBarHeight;
            layoutParameters.height = (int) ((double1 / 100) * double2);
            credentialsStartFiller.setLayoutParams(layoutParameters);
        }
        // The top logo is refitted unless the branding is cached with no top logo; updateTopLogo
        // itself does nothing when no image is set.
        if (!brandingHelper.isCached(tenantId) || brandingHelper.hasTopLogo(this, tenantId))
        {
            updateTopLogo();
        }

        // The powered-by height is taken from the bottom of the space that the bottom logo and the
        // two padded views may use.
        int poweredByHeight = poweredByView.getHeight();
        Integer bottomLogoSize = bottomLogoPercent;
        // With header branding, this is never set
        if (brandingHelper.hasBottomLogo(this, tenantId) && bottomLogoImage.getDrawable() != null)
        {
            // The space for the bottom logo is the content height minus the powered-by view and
            // the logon scroll box; for example, 1776 minus 100 minus 900 leaves 776.
            Integer maxUpRatio = brandingHelper.getBottomLogoMaxUpScale(this, tenantId);
            int maxHeight = (int) statusBarHeight - poweredByHeight - logonScroll.getHeight();
            BrandedLogin.fitLogoToView(this, bottomLogoImage, bottomLogoSize, maxUpRatio, maxHeight, tenantId);
        }

        // Both image areas are padded at the bottom so they end above the powered-by view.
        backgroundImage.setPadding(0, 0, 0, poweredByHeight);
        mainViewImage.setPadding(0, 0, 0, poweredByHeight);
    }

    /**
     * Clears the three images that applyBranding loads, so their bitmaps can be freed while paused
     * or before a reload.
     */
    private void recycleImages()
    {
        // Clear ImageViews
        BitmapHelper.clearImage(backgroundImage);
        BitmapHelper.clearImage(bottomLogoImage);
        BitmapHelper.clearImage(topLogoImage);
    }

    /**
     * Stores the slot selection and the user id for that slot. The password is saved only when the
     * checkbox is ticked; otherwise an empty string overwrites any saved one.
     */
    private void saveCredentials()
    {
        // Save the tenant profile selection, user id and password
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        int selectedTenantId = getSelectedTenantId();
        appPrefs.setTenantProfileSelection(selectedTenantId);

        if (savePasswordCheckbox.isChecked())
            appPrefs.savePassword(selectedTenantId, userIdField.getText().toString(), passwordField.getText()
                .toString());
        else
        {
            appPrefs.savePassword(selectedTenantId, userIdField.getText()
                .toString(), "");
        }
    }

    /**
     * A reset service counts as present when the provider returns a handler for an empty user id.
     */
    private boolean hasPasswordResetService()
    {
        return AppConfigProvider.getInstance().createHandler("") != null;
    }

    /**
     * Opens a fresh logon activity through intentClass, then marks relaunching before leaving, so
     * onDestroy of this instance does not end the process.
     */
    private void relaunchIntent()
    {
        Intent intent = new Intent(getBaseContext(), intentClass());
        startActivity(intent);
        relaunching = true;
        getUtil().goBack();
    }

    /**
     * Puts a ControllerContext with a new LogonController into the intent the first time, and
     * registers that controller with the application. Later calls find the extra and reuse it, so
     * all callers share one controller.
     */
    @Override
    public ActivityController getUtil()
    {

        // Create the view controller context when the intent carries none
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.get("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT") == null)
        {
            LogonController logonViewController = new LogonController();
            getIntent().putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT",
                new ControllerContext(logonViewController));
            Application2.getInstance().addDialog(logonViewController);
        }
        return super.getUtil();
    }

    /**
     * A missing session only hides the progress indicator and leaves the logon screen as it is.
     */
    @Override
    public void handleSessionNotFound()
    {
        DialogHelper.setProgressVisible(false);

    }

    //
    // Event Handlers
    //

    @Override
    public void onBackPressed()
    {
        // Recorded before the default back handling, which may finish the activity and reach
        // onDestroy.
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * Only the show password box is handled here; the save password box is read later by
     * saveCredentials.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {

        if (buttonView == showPasswordCheckbox)
        {
            if (isChecked)
            {
                // Showing the text wipes a password that the user has not typed since the field
                // was empty, such as one filled in from preferences, so only typed text is
                // revealed.
                passwordField.setTransformationMethod(null);
                if (!passwordEmpty)
                    passwordField.setText("");
            }
            else
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Only the logon button is routed here; the forgot password link has its own listener.
     */
    public void onClick(View v)
    {

        if (v == logonButton)
            logon();

    }

    /**
     * Every spinner event stores the selection. The first event after each repopulation is then
     * skipped; any later one relaunches so branding and credentials follow the new slot.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        if (parent == tenantSpinner)
        {
            AppPreferences.getInstance(this).setTenantProfileSelection(getSelectedTenantId());
            if (skipNextTenantSelect)
                skipNextTenantSelect = false;
            else
                relaunchIntent();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Returns true for Settings and Version. Market, and any other item, return false even when
     * the market intent started.
     */
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean caught = true;

        if (item == settingsMenuItem)
        {
            // Set before Settings opens so onResume keeps the password state and compares
            // tenantKey.
            returningFromSettings = true;

            AppPreferences appPrefs = AppPreferences.getInstance(getBaseContext());
            // Same "slot-tenantId" format as onResume builds, so an unchanged tenant gives an
            // equal key.
            tenantKey = getSelectedTenantId() + "-" + appPrefs.getTenantId(getSelectedTenantId());
            Intent settingsIntent = new Intent(getBaseContext(), PreferencesActivity
                .getPreferencesActivityClass());
            startActivity(settingsIntent);
        }
        else if (item == versionMenuItem)
        {
            DialogHelper.showInfoDialog("Software Version",
                "The current version of your client downloaded from the Android Market is: " + AndroidApplicationProvider.getInstance().getAppVersionName() +  "\n"
                    + "The version of your Android platform is: " + Build.VERSION.RELEASE);
        }
        else
        {
            // A missing store app is shown as an info dialog instead of a crash.
            if (item == marketMenuItem)
            {
                AppConfig appSettings = AppConfigProvider.getInstance().getConfig();
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
                    + appSettings.getAppPackageName()));
                try
                {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    DialogHelper.showInfoDialog("Android Play Store", "The Android Play Store is not available.");
                }
            }
            caught = false;
        }
        return caught;
    }

    /**
     * Uses the saved slot only when the multi-tenant options exist; otherwise slot 0, the
     * single-tenant slot.
     */
    private int getInitialTenant(AppPreferences appPrefs)
    {
        int tenantOptionsCount = getTenantOptions(AppPreferences.getInstance(getBaseContext())).length;
        return (tenantOptionsCount > 0) ? appPrefs.getTenantProfileSelection() : 0;
    }

    /**
     * Sizes the top logo holder and gravity. It does nothing until an image is set, so
     * updateLayout may call it again and again.
     */
    private void updateTopLogo()
    {
        if (topLogoImage.getDrawable() != null)
        {
            Integer topLogoSize = topLogoPercent;
            String tenantId = AppPreferences.getInstance(this).getTenantId(getSelectedTenantId());
            LinearLayout.LayoutParams topLogoParams = (LinearLayout.LayoutParams) topLogoHolder.getLayoutParams();
            // The percent rule matches applyBranding: 25 percent of a 1920 pixel display gives a
            // 480 pixel holder unless topLogoHeight is set.
            double topHeight = topLogoSize;
            topHeight = topHeight / 100.00;
            double fullHeight = getAndroidApplicationProvider().getDefaultDisplay2(this).getHeight();
            if (topLogoHeight != null)
                topLogoParams.height = topLogoHeight;
            else
                topLogoParams.height = (int) (topHeight * fullHeight);

            topLogoHolder.setLayoutParams(topLogoParams);
            // The logo is scaled to fit the holder height, limited by the branding's maximum
            // upscale ratio.
            Integer maxUpRatio = brandingHelper.getTopLogoMaxUpScale(this, tenantId);
            BrandedLogin.fitLogoToView(this, topLogoImage, topLogoSize, maxUpRatio, topLogoParams.height,
                tenantId);

            String placement = brandingHelper.getTopLogoPlacement(this, tenantId);
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) topLogoImage.getLayoutParams();

            // A null placement, or any value other than left or right, ends with centered gravity.
            if (placement != null)
            {
                logoParams.gravity = Gravity.CENTER;
                switch (placement)
                {
                case "left":
                    logoParams.gravity = Gravity.START;
                    break;
                case "center":
                    logoParams.gravity = Gravity.CENTER;
                    break;
                case "right":
                    logoParams.gravity = Gravity.END;
                    break;
                default:
                    break;
                }
            }
            else
                logoParams.gravity = Gravity.CENTER;
            topLogoImage.setLayoutParams(logoParams);
        }
    }

    /**
     * Slot 0 when there are no tenant options; otherwise the slot from the spinner, or the saved
     * selection when nothing is selected yet.
     */
    private int getSelectedTenantId()
    {
        AppPreferences appPrefs = AppPreferences.getInstance(getBaseContext());
        int selected = 0;
        if (getTenantOptions(appPrefs).length > 0)
        {

            // Options read "slot-tenantId", so the first character is the slot; for example
            // "3-acme" gives 3. This relies on slots being single digits, 1 to 4.
            String selectedOption = (String) tenantSpinner.getSelectedItem();
            if (selectedOption == null)
                selected = appPrefs.getTenantProfileSelection();
            else
                selected = Integer.valueOf(String.valueOf(selectedOption.charAt(0)));
        }

        return selected;
    }

    /**
     * This runs on the handler's thread. The provider state is reset at once, and the logon button
     * stays disabled for one second without blocking the thread.
     */
    private void disableLogonButtonBriefly()
    {
        // Keep the logon button disabled for a second while the application provider resets
        Runnable disable = new Runnable()
        {
            @Override
            public void run()
            {
                // Disables the button and resets provider state in the posted runnable; the
                // re-enable is then scheduled on the button's own queue.
                logonButton.setEnabled(false);
                AndroidApplicationProvider.getInstance().resetState();
                logonButton.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        logonButton.setEnabled(true);
                    }
                }, 1000);
            }
        };

        // Posted to the controller's handler, so the work runs after applyBranding returns, not
        // inside it.
        getUtil().getHandler().post(disable);
    }

    /**
     * Rebuilds the generic header: a full-width 15dp bar image, then a centered row with a 70dp
     * tile and the app name in bold grey.
     */
    private void buildBrandingHeader()
    {
        // Old children are removed first, so repeated branding passes do not stack headers.
        credentialsBrandingHolder.removeAllViews();
        LinearLayout linear1 = new LinearLayout(this);
        linear1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        credentialsBrandingHolder.addView(linear1);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageDrawable(getResources().getDrawable(DrawableRes.hxgn_login_bar));
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils
            .dpToPx(15)));
        linear1.addView(iv);
        // The row is wrap content with 10dp above and below, and it centers its children.
        LinearLayout linear2 = new LinearLayout(this);
        linear2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10));
        linear2.setLayoutParams(params);
        linear2.setGravity(Gravity.CENTER);
        credentialsBrandingHolder.addView(linear2);
        iv = new ImageView(this);
        iv.setImageDrawable(getResources().getDrawable(DrawableRes.brand_tile));
        params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), DisplayUtils.dpToPx(70));
        params.setMargins(0, 0, DisplayUtils.dpToPx(20), 0);
        iv.setLayoutParams(params);
        linear2.addView(iv);
        // The app name sits to the right of the tile, which has a 20dp right margin.
        TextView tv = new TextView(this);
        tv.setText(StringResources.app_name);
        tv.setTextSize(26);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(0xFF565658);
        linear2.addView(tv);
    }

    /**
     * Stores the typed user id and password, the selected tenant id and the host path as the
     * application's host config. The debug server setting swaps in the debug host path.
     */
    private void submitLogonRequest()
    {
        String userId = userIdField.getText().toString();
        String password = passwordField.getText().toString();
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        int selectedTenantId = getSelectedTenantId();
        String url = appPrefs.getHostPath();
        if (appPrefs.isDebugServer())
            url = appPrefs.getHostPathDebug();
        String tenantId = appPrefs.getTenantId(selectedTenantId);

        HostConfig hostConfig = new HostConfig(url, tenantId, userId, password, "");
        // The config is read by later server calls, so it must be set before the controller logon
        // or the forgot password dialog runs.
        getCvApplication().setHostConfig(hostConfig);
    }

    /**
     * Compares the branding title, set in applyBranding, with the generic branding type; it is
     * false while no branding has been applied.
     */
    private boolean isHexagonGeneric()
    {
        return "HEXAGON-GENERIC".equals(brandingType);
    }

    /**
     * logonInProgress stops a second submit while a logon runs; it is cleared when the run ends, so
     * the user can try again after a failed logon.
     */
    private void logon()
    {
        // A second click while the flag is set is ignored.
        if (!logonInProgress)
        {
            logonInProgress = true;
            // The home activity is started before the credentials are read and the logon runnable
            // is queued.
            AndroidApplicationProvider.startHomeActivity();
            final String userId = userIdField.getText().toString();
            final String password = passwordField.getText().toString();
            AndroidApplicationProvider.getInstance().refreshDeviceProperties(getBaseContext());
            // The fields are read into finals on the UI thread, so the runnable uses the values as
            // they were at the click.
            DialogHelper.runWithProgressMessage(new Runnable() {
                public void run() {
                    submitLogonRequest();
                    getLogonViewController().logon(userId, password);
                    logonInProgress = false;
                }
            }, "Preparing", null);
            // Called right after runWithProgressMessage returns, with the same field values the
            // runnable uses.
            saveCredentials();
        }
    }

    /**
     * Lists the non-empty tenant ids of slots 1 to 4 as "slot-tenantId", in slot order. The list
     * is empty unless multi-tenant mode is on, and empty slots are skipped; for example, slots 1
     * and 3 filled give two options.
     */
    private String[] getTenantOptions(AppPreferences appPrefs)
    {
        List<String> tenantOptions = new ArrayList();

        if (appPrefs.isMultiTenant())
        {
            String tenantName = appPrefs.getTenantId(1);
            if (tenantName.length() > 0)
            {
                tenantOptions.add("1-" + tenantName);
            }

            tenantName = appPrefs.getTenantId(2);
            if (tenantName.length() > 0)
            {
                tenantOptions.add("2-" + tenantName);
            }

            tenantName = appPrefs.getTenantId(3);
            if (tenantName.length() > 0)
            {
                tenantOptions.add("3-" + tenantName);
            }

            tenantName = appPrefs.getTenantId(4);
            if (tenantName.length() > 0)
            {
                tenantOptions.add("4-" + tenantName);
            }
        }
        return tenantOptions.toArray(new String[tenantOptions.size()]);
    }

    /**
     * Shows the spinner only when there are options. A selectedId of -1 means use the current
     * selection, which refreshTenantSpinner relies on.
     */
    private void populateTenantSpinner(AppPreferences appPrefs, int selectedId)
    {
        // Set up the tenant selector spinner
        String[] options = getTenantOptions(appPrefs);
        if (selectedId == -1)
            selectedId = getSelectedTenantId();
        if (options.length != 0)
        {
            tenantSpinner.setVisibility(View.VISIBLE);

            // Create an ArrayAdapter using the array of tenant ids
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, options)
            {
                // Each spinner row takes the branding font colour of the selected tenant, so the
                // spinner text matches the fields.
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View returnView = super.getView(position, convertView, parent);
                    String tenantId = AppPreferences.getInstance(LogonActivity.this).getTenantId(getSelectedTenantId());

                    Integer fontColor = brandingHelper.getFontColor(LogonActivity.this, tenantId);

                    if (null != fontColor)
                        ((TextView) returnView).setTextColor(fontColor);
                    return returnView;
                }
            };
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            tenantSpinner.setAdapter(adapter);

            // Set spinner to proper position
            for (int i = 0; i < options.length; i++)
            {
                // Selects the option whose leading digit equals the slot; if none matches, the
                // spinner keeps its default first entry.
                String number = String.valueOf(options[i].charAt(0));
                if (String.valueOf(selectedId).equals(number))
                {
                    tenantSpinner.setSelection(i);
                    break;
                }
            }
        }
        else
            tenantSpinner.setVisibility(View.GONE);
    }

    /**
     * Fills the user id and password saved for the slot and masks the password. The save box is
     * ticked only when a non-empty password is saved.
     */
    private void fillCredentials(AppPreferences appPrefs, int selectedId)
    {
        // Use saved userId
        userIdField.setText(appPrefs.getUserId(selectedId));
        // Use saved password
        passwordField.setText(appPrefs.getPassword(selectedId));
        // Don't show the password
        showPasswordCheckbox.setChecked(false);
        // Attempt to infer the status of savePassword setting
        if (appPrefs.getPassword(selectedId).length() > 0)
            savePasswordCheckbox.setChecked(true);
        else
            savePasswordCheckbox.setChecked(false);
    }

    /**
     * Only tenant ids in the web logon map redirect; others return without doing anything. A
     * redirect opens the web logon activity with the URL and tenant id, then leaves this screen.
     */
    private void startTenantWebLogon(String tenantId)
    {
        TenantEntry ent = tenantMap.get(tenantId);
        if (ent != null)
        {
            Intent webIntent = new Intent(getBaseContext(), LogonActivityWeb.intentClass());
            webIntent.putExtra("ELDATO_LOGON_URL", ent.logonUrl);
            webIntent.putExtra("TENANT_ID", tenantId);
            startActivity(webIntent);
            relaunching = true;
            // Preferences are collapsed to single-tenant mode with the mapped id in slot 0, so
            // later launches read that slot.
            AppPreferences appPrefs = AppPreferences.getInstance(this);
            appPrefs.setTenantProfileSelection(0);
            appPrefs.setTenantId(0, ent.tenantId);
            appPrefs.setMultiTenant(false);
            // relaunching is set first, so leaving here does not end the process in onDestroy.
            getUtil().goBack();
        }
    }

    /**
     * Used for every background change above, including the null clears.
     */
    private void setViewBackground(ImageView imageView, Drawable drawable)
    {
        imageView.setBackgroundDrawable(drawable);
    }

    /**
     * Passing -1 keeps the current spinner choice while the list is rebuilt from preferences.
     */
    private void refreshTenantSpinner(AppPreferences appPrefs)
    {
        populateTenantSpinner(appPrefs, -1);
    }
}
