/*
 * Shows a web logon page in a full-screen WebView over a branded status image and turns the
 * server's logon result page into an application session. When a finished page passes isEldatoHost
 * and its URL contains "/SAMLResponse", script is injected that sends the page's HTML back through
 * the HTMLOUT bridge. processHTML parses the JSON inside it, stores a HostConfig and passes a
 * LoginResponse to the LogonController. fLogonResultExpected links these two steps: it is set just
 * before the injection and used up by the first bridge call. onResume clears caches, forces
 * single-tenant preferences, and then relaunches, resets branded state or exits the process.
 */
package com.eldato.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.core.Application2;
import app.core.HostConfig;
import app.dialog.client.LoginResponse;
import app.dialog.client.RpcClient;
import app.dialog.client.ServiceBase;
import app.dialog.client.ServiceEndpoint;

import com.github.openjson.JSONObject;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppConfig;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.AppFileUtils;
import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.LogonController;
import com.eldato.android.fragment.ImagePickerPanel;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.IdResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.v2.activity.LogonActivityWebV2;

/**
 * Displays a WebView object and intercepts json responses from the server.
 */
public class LogonActivityWeb extends BaseActivity implements BrandedActivity, NextActivityProvider, OnMenuItemClickListener {
	/**
	 * Exposed to page script as window.HTMLOUT; WebView calls these methods on a background
	 * thread, which is why showStatusView posts its work to the view.
	 */
	public class HtmlOutputBridge {
		@JavascriptInterface
		public void cvChildCount(Object countObj) {
			System.out.println("ChildCount: ");
		}
		@JavascriptInterface
		public void processHTML(String html) {
			// The flag is read and cleared first, so each injection is handled at most once even
			// if page script calls again.
			boolean resultExpected = fLogonResultExpected;
			fLogonResultExpected = false;
			if (html!=null && resultExpected) {
				// Takes from the first "{" to just past the last "}": for
				// "<head>x{\"a\":1}y</head>" the content is {"a":1}. With no "{" start is -1, and
				// a "}" that comes before the "{" makes start not less than stop; both skip
				// parsing.
				int start = html.indexOf("{");
				int stop = html.lastIndexOf("}")+1;
				if (start > -1 && start < stop) {
					try {
						String content = html.substring(start, stop);
						JSONObject ls = new JSONObject(content);
						
						ServiceEndpoint serviceEndpoint = new ServiceEndpoint(fHostPath, ServiceBase.getProtocolName());
						LoginResponse lgnResponse = new LoginResponse(serviceEndpoint,ls);						
						
						// fHostPath comes from initHostPath, run just before the injection, and
						// fTenantId comes from the intent.
						HostConfig hostConfig = new HostConfig(fHostPath, fTenantId, null, null, "");
						getCvApplication().setHostConfig(hostConfig);

						showStatusView(true);
						LogonController lc = getLogonViewController();						
						lc.logonWithResult(lgnResponse);
						// Once set, a later onResume with an unchanged tenant and no branded mode
						// exits the process.
						fProgressedPassedSignon = true;
						
					} catch (Exception ex) {
						DialogHelper.showError(ex);
					}
				} else {
					// When no JSON is found, the raw page is shown only with diagnostics enabled.
					if (AppPreferences.getInstance(LogonActivityWeb.this).isDiagnostics()) {
						DialogHelper.showInfoDialog("Expected JSON result not found", html);	
					}
				}	
			}
			// The page holds the logon result, so only its size is logged
			Log.d("ELDATO", "Received HTML, length: " + (html == null ? 0 : html.length()));
		}
	}
	/**
	 * Intent extra keys that onCreate reads for the tenant and the starting page.
	 */
	public final static String TENANT_ID = "TENANT_ID";
	public final static String LOGON_URL = "ELDATO_LOGON_URL";
	private final static String ELDATO_DOMAIN = "eldato.net";
	private final static boolean TEST_BASIC_AUTH_PROMPT = false;
	
	private String fTenantId;
	private boolean fBrandedMode;
	private String fHostPath;

	private MenuItem cMenuSettings;
	private MenuItem cMenuVersion;
	private MenuItem cMenuMarket;
	private RotateAnimation cAnimation;
	private View cStatusView;
	
	/**
	 * Static, so it stays set for later instances of this activity in the same process.
	 */
	private static boolean fProgressedPassedSignon;
	private WebView cWebView;
	private boolean fBackPressed;
	private volatile boolean fLogonResultExpected;

	/**
	 * Compares the lowercased host with the domain, accepting the domain itself or any subdomain.
	 * "a." plus the domain matches, but "xa" plus the domain does not. A URL with no host gives
	 * false.
	 */
	private static boolean isEldatoHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(ELDATO_DOMAIN) || host.endsWith("." + ELDATO_DOMAIN);
	}
	
	private LogonController getLogonViewController() {
		return (LogonController)getUtil().getViewController();
	} 
	
	/**
	 * Adds a new LogonController to the intent and the application only when the intent has no
	 * controller context extra yet.
	 */
	private void initController() { 
		if (getIntent().getExtras() == null || 
			getIntent().getExtras().get("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT") == null) 
		{
			LogonController lc = new LogonController();
			getIntent().putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(lc));			
			Application2.getInstance().addDialog(lc);
		}		
	}

	private void initHostPath(String openingUrl) {
		if (openingUrl!=null) {
			int pos1 = openingUrl.indexOf(ELDATO_DOMAIN);
			if (pos1>-1) {
				// Skips the domain and the character that follows it
				pos1 += ELDATO_DOMAIN.length() + 1;
				int pos2 = openingUrl.indexOf("/", pos1);
				if (pos2>-1) {
					fHostPath = openingUrl.substring(0, pos2);
				}
			}
		}
	}

	/**
	 * The status view is added first so the WebView stacks above it; showStatusView and
	 * showWebView switch between them by visibility.
	 */
	private void initView() {
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		
		layout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		layout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		layout.setBackgroundColor(Color.WHITE);
		
		cAnimation = newAnimation();
		cStatusView = newStatusView();
		layout.addView(cStatusView);
		cStatusView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		cStatusView.getLayoutParams().height = LayoutParams.MATCH_PARENT;

		cWebView = newWebView();
		layout.addView(cWebView);
	}
	/**
	 * Callers launching the web logon get LogonActivityWebV2, not this class.
	 */
	public static Class<?>intentClass() {
		return LogonActivityWebV2.class;
	}
	private RotateAnimation newAnimation() {
		// One full turn about the view's centre every 5000 ms, repeating indefinitely.
		RotateAnimation answer = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		answer.setDuration(5000);
		answer.setInterpolator(new LinearInterpolator());
		answer.setRepeatMode(Animation.RESTART);
		answer.setRepeatCount(Animation.INFINITE);
		return answer;		
	}
	private View newStatusView() {
		ImageView answer = new ImageView(this);
		Point screenSize = new Point();
		AndroidApplicationProvider.getInstance().getDisplay().getSize(screenSize);
		answer.setImageResource(DrawableRes.brand_tile);
		answer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		answer.setAdjustViewBounds(true);
		return answer;
	}
	private WebView newWebView() {
		WebView answer = new WebView(this);		
		answer.getSettings().setJavaScriptEnabled(true);
		answer.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");
		answer.getSettings().setBuiltInZoomControls(true);
		answer.getSettings().setSupportZoom(true);
		answer.getSettings().setDisplayZoomControls(false);
		answer.setWebViewClient(new WebViewClient() {
			@Override @SuppressLint("NewApi")
			public void onPageFinished(WebView webView, String url) {
				// Every finished page replaces the status image with the web view.
				showWebView();
				super.onPageFinished(webView, url);
				getAndroidApplicationProvider().setActivityHolder(LogonActivityWeb.this);
				webView.scrollTo(webView.getScrollX(), 0);
				// The flag is set before loadUrl, so the bridge accepts the call made by this
				// script, which sends the page's inner HTML wrapped in head tags.
				if (url != null && isEldatoHost(url) && url.contains("/SAMLResponse")) {
					initHostPath(url);
					fLogonResultExpected = true;
					webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				} else {
					// Any other page clears the flag, so bridge calls made by its script are
					// ignored.
					fLogonResultExpected = false;
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println(description);
			}
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				openPasswordPrompt(handler);
			}
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Returning null lets the WebView load every request itself.
				return null;
			}
		});
		return answer;		
	}
	
	/**
	 * Continue, or Enter on the password field, passes the typed credentials to handler.proceed.
	 * Back finishes the activity, and Cancel exits the process through shutItDown.
	 */
	private void openPasswordPrompt(final HttpAuthHandler handler) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView userNameLabel = new TextView(this);
		userNameLabel.setText("User Name");
		ll.addView(userNameLabel);
		final EditText userNameET = new EditText(this);
		userNameET.setSingleLine();
		userNameET.setInputType(InputType.TYPE_CLASS_TEXT);
		ll.addView(userNameET);
		TextView passwordLabel = new TextView(this);
		passwordLabel.setText("Password");
		ll.addView(passwordLabel);
		final EditText passwordET = new EditText(this);
		passwordET.setSingleLine();
    	passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ll.addView(passwordET);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Basic Authority");
		builder.setMessage("Enter your user name and password.");
		builder.setView(ll);
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String userName = userNameET.getText().toString();
				String password = passwordET.getText().toString();
				handler.proceed(userName, password);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shutItDown();
			}
		});
		AlertDialog dialog = builder.create();
		// Touching outside can't dismiss the dialog, so only one of its own actions closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean answer = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					dialog.dismiss();
					answer = true;
				} else if (keyCode == KeyEvent.KEYCODE_ENTER && passwordET.hasFocus()
						&& event.getAction() == KeyEvent.ACTION_UP) {
					String userName = userNameET.getText().toString();
					String password = passwordET.getText().toString();
					handler.proceed(userName, password);
					dialog.dismiss();
					answer = true;
				}
				return answer;
			}
		});
		dialog.show();
	}
	
	/**
	 * Used when the stored tenant differs from this activity's tenant: starts a fresh logon
	 * activity and leaves this one.
	 */
	private void relaunchIntent() {
		Intent intent = new Intent(getBaseContext(), LogonActivity.intentClass());
		startActivity(intent);
		getUtil().goBack();
	}
	private void showStatusView(final boolean animate) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				cWebView.setVisibility(View.GONE);
				cStatusView.setVisibility(View.VISIBLE);
				if (animate) {
					// The rotation starts 2000 ms after the status image appears.
					cAnimation.setStartOffset(2000);
					cStatusView.startAnimation(cAnimation);
				}
			} 
		};
		cWebView.post(runnable);  // Ensures execution on the UI thread
		System.out.println("Show Status: " + animate);
	}
	private void showWebView() {
		Runnable runnable = new Runnable() { @Override public void run() { cWebView.setVisibility(View.VISIBLE);	cStatusView.setVisibility(View.GONE); } };
		cWebView.post(runnable);  // Ensures execution on the UI thread
	}
	
	/**
	 * Goes back, then ends the whole process.
	 */
	private void shutItDown() {
		getUtil().goBack();
		System.exit(0);
	}
	
	@Override
	public void onBackPressed() {
		// onDestroy reads this to exit the process only when the back key closed the activity.
		fBackPressed = true;
		super.onBackPressed();
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		// The session is started and the controller context added to the intent before
		// super.onCreate.
		ActivityController.beginSession(this); 
		initController();
		super.onCreate(savedInstanceState); 
	
		String url = getIntent().getStringExtra(LOGON_URL);
		fTenantId = getIntent().getStringExtra(TENANT_ID);
		initView();
		// The status image stays up until the first page finishes loading.
		showStatusView(false);
    	
    	cWebView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(IdResources.logon, menu);
		cMenuMarket = menu.findItem(ResourceIds.cMenuMarket);
		cMenuMarket.setOnMenuItemClickListener(this);
		cMenuSettings = menu.findItem(ResourceIds.cMenuSettings);
		cMenuSettings.setOnMenuItemClickListener(this);
		cMenuVersion = menu.findItem(ResourceIds.cMenuVersion);
		cMenuVersion.setOnMenuItemClickListener(this);
		// Market and settings are pinned to the action bar; version keeps the placement set in the
		// menu resource.
		cMenuMarket.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		cMenuSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fBackPressed) {
			System.exit(0);
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Settings and version return true; market and any other item return false, leaving them
		// to default handling.
		boolean answer = true;
		if (item == cMenuSettings) {
			Intent intent = new Intent(getBaseContext(), PreferencesActivity.getPreferencesActivityClass());
			startActivity(intent);
		} else if (item == cMenuVersion) {
			DialogHelper.showInfoDialog("Software Version",
					"The current version of your client downloaded from the Android Market is: " 
					+ AndroidApplicationProvider.getInstance().getAppVersionName() + "\nThe version of your Android platform is: " + Build.VERSION.RELEASE);
		} else {
			if (item == cMenuMarket) {
				AppConfig config = AppConfigProvider.getInstance().getConfig();
				String packageName = config.getAppPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The store link uses the app's configured package name; a device with no store
				// app gets an info dialog instead of a crash.
				intent.setData(Uri.parse("market://details?id="+packageName));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					DialogHelper.showInfoDialog("Android Play Store", "The Android Play Store is not available.");
				}
			}
			answer = false;
		}
		return answer;
	}

	@Override
	public void onResume() { 
		super.onResume();
		
		// Temporary files, image caches, cached app files and the RPC last-call time are reset on
		// every resume.
		FileDocumentActivity.clearTempFiles(this);
		ImagePickerPanel.createFullSizeCache(this).clear();
		AsyncImageLoader.createDiskCache(this).clear();
		RpcClient.resetLastCallTime();
		AppFileUtils.clearCache(this);

		// Disable multi-tenant mode
		AppPreferences appSharedPreferences = AppPreferences.getInstance(this);
		// Forces single-tenant mode with profile 0 before that profile's tenant is read.
		appSharedPreferences.setTenantProfileSelection(0);
		appSharedPreferences.setMultiTenant(false);
		
		// Only the first matching branch runs. A different stored tenant relaunches. Otherwise
		// branded mode is reset once and its flag cleared. Otherwise, after a sign-on has got
		// through, the process exits.
		String tenantId = appSharedPreferences.getTenantId(0);
		if (!tenantId.equals(fTenantId)) {
			relaunchIntent();
		} else if (fBrandedMode) {
			fBrandedMode = false;
			AndroidApplicationProvider.getInstance().resetState();
		} else if (fProgressedPassedSignon) {
			shutItDown();
		}
	}
	@Override
	public void setBrandedMode() {
		// Used up by the next onResume, which resets the application state once.
		fBrandedMode = true;
	}
	@Override
	public void handleSessionNotFound() { 
	}
}
