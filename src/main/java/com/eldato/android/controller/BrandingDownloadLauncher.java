package com.eldato.android.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;

import app.core.Application2;
import app.core.ServerException;
import app.core.presenter.PageBuilder;
import app.core.view.MessageView;
import com.github.openjson.JSONException;
import app.dialog.client.WorkbenchDef;
import app.dialog.client.WorkbenchInfo;
import app.dialog.client.ApplicationWindowDef;

import com.eldato.android.AppConfigProvider;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.EldatoLog;
import com.eldato.android.DialogHelper;
import com.eldato.android.activity.HomePageActivity;
import com.eldato.android.util.LauncherBitmapCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Loads the launcher configuration and launcher images before the home screen is opened
 */
public class BrandingDownloadLauncher extends AbstractActivityLauncher {

	public static String TAG = "com.eldato.android.w0.a.f";

	/**
	 * Counter to track the number of pending images when downloading and loading them
	 */
	private class PendingImageCounter {

		/**
		 * Guarded only through decrement, which is synchronized so that callbacks on several
		 * threads each see a distinct count.
		 */
		int remaining;

		PendingImageCounter(int initial) {

			this.remaining = initial;
		}

		synchronized int decrement() {

			// Pre-decrement returns the count left after this image, e.g. 3 pending becomes 2.
			return --remaining;
		}
	}


	/**
	 * The next activity
	 */
	private Class<? extends Activity> activityClass;

	/**
	 * Indicator that the device is compliant with company security requirements
	 */
	private boolean compliant;

	/**
	 * The menu
	 */
	private WorkbenchInfo pendingUpdate;

	/**
	 * Error messages to present to the user
	 */
	private String[] messages;

	/**
	 * The launcher images that are available
	 */
	private List<WorkbenchDef> launcherImages;

	/**
	 * A map of images by name
	 */
	private Map<String, WorkbenchDef> imagesByName;

	/**
	 * Indicator that the password prompt has been shown, used to that we do not repeatedly prompt the user
	 */
	private boolean passwordPromptShown;

	/**
	 * Indicator that the launcher images are being loaded
	 */
	private boolean busy;

	public BrandingDownloadLauncher(MessageView model) {

		super(TAG, model);

		this.compliant = true;
		this.activityClass = HomePageActivity.intentClass();

		// Saving the password is allowed only in demo mode.
		AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity()).setSavePasswordAllowed(Boolean.valueOf(AppConfigProvider.getInstance().isDemo()));
	}

	/**
	 * Shows the password expiry prompt once, if the application reports one
	 * @return true if the prompt is being shown
	 */
	private boolean showPasswordExpiryPrompt() {
		// The local flag is true only on the first call with a user id, so the prompt is offered
		// at most once per launcher.
		boolean passwordPromptShown = this.getApplication().getSessionId() != null && !this.passwordPromptShown;
		if (passwordPromptShown) this.passwordPromptShown = true;

        if (passwordPromptShown) {
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {

					case DialogInterface.BUTTON_POSITIVE:

						// Yes builds a new launcher from the session token, displays this one,
						// then makes the new one current.
						DialogHelper.runWithProgressMessage(new Runnable() {

							@Override
							public void run() {

								final AbstractActivityLauncher launcher = AppConfigProvider.getInstance().createLauncher(BrandingDownloadLauncher.this.getApplication().getTenantId());
								try {

									// display runs again here, but the prompt flag is already set,
									// so it goes straight to the activity.
									display();

									// Activity has been produced, now set the launcher as the new one
									Application2.getInstance().setCurrentDialog(launcher);
								}
								catch (JSONException e) {

									DialogHelper.showError(e);
								}
							}
						}, "Password expiring soon", "Loading...");


						break;

					case DialogInterface.BUTTON_NEGATIVE:

						// No continues to the activity without replacing the controller.
						display();
						break;
					}
				}
			};

			Runnable expiryDlgRunnable = new Runnable() {

                @Override
                public void run() {
		
					// Without a change-password message no dialog appears, yet the method has still
					// returned true, so display does not start the activity in that case.
					if (BrandingDownloadLauncher.this.getApplication().getSessionId() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(BrandingDownloadLauncher.this.getModel().getActivityContext());
						// Not cancelable, so the user must pick Yes or No to leave the dialog.
						builder.setCancelable(false);
						
						builder.setMessage(BrandingDownloadLauncher.this.getApplication().getSessionId());
						builder.setPositiveButton("Yes", listener);
						builder.setNegativeButton("No", listener);
						builder.show();
					}
				}
			};
			// Posted to the handler because the dialog must be built on that handler's thread.
			this.getModel().getActivityHolder().getUtil().getHandler().post(expiryDlgRunnable);
		}
					
		return passwordPromptShown;
	}
	
	/**
	 * Check compliance for the device
	 * @return false if the device does not meet the requirements
	 */
	private boolean checkDeviceCompliance() {

		// Also sets the field and the message, so a failed check sticks for the launcher's life.
		boolean compliant = true;

		boolean jailbreakCheckEnabledByServer = this.getApplication().isJailbreakForbidden();
		if(jailbreakCheckEnabledByServer && AndroidApplicationProvider.getInstance().isDeviceRooted()) {
			setMessages(new String[] {"This device does not comply with your companies requirements."});
			this.compliant = false;
			compliant = false;
		}

		return compliant;
	}

	public void applyLauncherConfig(WorkbenchInfo update) {
		
		PageBuilder.buildPageIfReady(this, update);
	}

	@Override
	public void show() {
		
		super.show();
		this.busy = true;
		
		List<String> images = new ArrayList<String>();

		// Launcher images are requested as squares of the device image size
		int deviceImageSizeWidth = HomePageActivity.getDeviceImageSize();
		int deviceImageSizeHeight = HomePageActivity.getDeviceImageSize();
		Point deviceImageSize = new Point(deviceImageSizeWidth, deviceImageSizeHeight);
		
		try {
			
			// Retrieve the launcher images
			this.loadLauncherImages();

			AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().showProgress("Loading...", "Analyzing launcher images");
			
			// Grab the icon images
			for(WorkbenchDef launcher : this.getLauncherImages()) {
				// Only absolute http or https icon URLs are downloaded; others are skipped.
				for(WorkbenchInfo wi : launcher.getActions()) {
					String icon = wi.getIconBase();
					if(icon != null && icon.startsWith("http")) {
						images.add(icon);
					}
				}
			}
			
			long start = System.currentTimeMillis();
			// With no images, the method returns before any semaphore is made and the timing is
			// never logged.
			if(images.size() <= 0) return;

			final boolean verbose = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity()).isDiagnostics();
			// The app console shows each file name, so downloads go one at a time there; otherwise
			// up to five run at once.
			int allowedConcurrency = verbose ? 1 : 5;
			final Semaphore barrier = new Semaphore(allowedConcurrency, true);			
			final Semaphore gate = new Semaphore(1, true);
			// The gate is taken at once so the final acquire blocks until a callback releases it.
			gate.acquire();
			final PendingImageCounter pendingImageCounter = new PendingImageCounter(images.size());
			
			if(!verbose) {				
				AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().showProgress("Loading...", String.format(Locale.getDefault(), "Retrieving launcher images (%d)%s", images.size(), ""));
			}

			// Download each image, limiting the number of concurrent requests
			for(final String url : images) {

				if (verbose) {
					// The file name is the part after the last slash, with "%20" shown as spaces.
					String filename = "\n" + url.substring(url.lastIndexOf('/')+1, url.length()).replaceAll("%20", " ");
					AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().showProgress("Loading...", String.format(Locale.getDefault(), "Retrieving launcher images (%d)%s", images.size(), filename));
				}

				try {
					final double bitmapLoadStart = System.currentTimeMillis();
					final int allowedConcurrencyFinal = allowedConcurrency;
					LauncherBitmapCache.BitmapCallback callback = new LauncherBitmapCache.BitmapCallback() {
						
						@Override
						public void onSuccess(Bitmap bitmap) {
															
							// Elapsed milliseconds, logged as seconds, e.g. 1500 ms is logged as
							// 1.5.
							double msBitmapRetrievalTime = System.currentTimeMillis() - bitmapLoadStart;
							EldatoLog.debug("Retrieve Bitmap: " + url + " " + msBitmapRetrievalTime/1000d + "(s)");
							barrier.release();
							int left = pendingImageCounter.decrement();
							AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().showProgress("Loading...", String.format(Locale.getDefault(), "Retrieving launcher images (%d)%s", left, ""));
							
							// Release final mutex once every image has finished
							if(left == 0) {
								gate.release();
							}
						}

						@Override
						public void onFailure() {

							EldatoLog.error("Error retrieving bitmap.  Placeholder will remain");
							// A failed image still frees its permit and counts down, so one
							// failure does not stall the rest.
							barrier.release();
							int left = pendingImageCounter.decrement();
							AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().showProgress("Loading...", String.format(Locale.getDefault(), "Retrieving launcher images (%d)%s", left, ""));

							// Release final mutex once every image has finished
							if(left == 0) {
								gate.release();
							}
						}
					};

					// Blocks here while the allowed number of downloads are already in flight.
					barrier.acquire();
					try {
						LauncherBitmapCache.loadAsync(callback, url, deviceImageSize);
					} catch (Throwable loadError) {
						callback.onFailure();
						throw loadError;
					}
				} catch (Throwable t) {
					EldatoLog.error("Bitmap load failed: " + url);
					t.printStackTrace();
				}
			}

			// Block until all images are done
			gate.acquire();
			gate.release();
			
			EldatoLog.debug("Total image load time in seconds: " + (System.currentTimeMillis() - start)/1000d);
		}
		catch (Throwable e) {

			this.handleError(e);
		}
		finally {

			this.busy = false;
		}
	}
	
	@Override
	public void display() {

		// The activity starts here only when no prompt was set up; after a prompt, the dialog
		// buttons call display.
		if(!showPasswordExpiryPrompt()){
			super.display();
        }
	}

	@Override
	protected Class<?> getActivityClass() {
		
		return this.activityClass;
	}

	public void clearMessages() {
		this.messages = null;
	}
	
	public String[] getMessages() {
		return this.messages;
	}

	public boolean isBusy() {
		
		return this.busy;
	}

	public boolean isCompliant() {
		
		return this.compliant;
	}

	public boolean isPendingUpdate() {
		
		return this.pendingUpdate != null;
	}
	
	/**
	 * @return List of launcher images
	 */
	public List<WorkbenchDef> getLauncherImages() {
		
		return this.launcherImages;
	}

	/** 
	 * The user has stated they wish to continue to the next activity
	 */
	public void continueToLauncher() {
		
		// An expired session is refreshed and any pending config is kept for a later call.
		if(AndroidApplicationProvider.isSessionExpired()) {		

			this.getModel().refreshSession();
		} else {

			if(this.pendingUpdate != null) {
				this.applyLauncherConfig(this.pendingUpdate);
				// Cleared after use so the same config is not applied twice.
				this.pendingUpdate = null;
			}
		}
	}
	
	public void loadLauncherImages() {

		// The lists are reset first, so a failed compliance check leaves them empty and not null.
		this.launcherImages = new ArrayList<WorkbenchDef>();
		this.imagesByName = new HashMap<String, WorkbenchDef>();

		if (this.checkDeviceCompliance()) {

			// 1.3.150 and later use the new launcher.  Otherwise assume an older system
			if(Application2.getInstance().isVersionAtLeast(1, 3, 150)){
				
				ApplicationWindowDef menu = PageBuilder.fetchMenu(this);
				
				this.pendingUpdate = menu.getInitialAction();
				
				// Update the contexts notifications action
				this.getModel().setNotificationsAction(menu.getNotificationsAction());

				for(WorkbenchDef launcher : menu.getWorkbenches()) {

					// Workbenches with no entries are left out of both the list and the map.
					if(launcher.getActions().size() > 0) {
						// A duplicate name keeps the later workbench in the map, but both stay in
						// the list.
						this.imagesByName.put(launcher.getName(), launcher);
						this.launcherImages.add(launcher);						
					}
				}
			}
			else{
				// Older systems
				WorkbenchDef form = PageBuilder.fetchForm(this);
				
				if(form.getActions().size() > 0) {
					
					this.imagesByName.put(form.getName(), form);
					this.launcherImages.add(form);	
				}
			}
		};
	}

	private void setMessages(String[] messages) {
		
		this.messages = messages;
	}

	/**
	 * Handle an error
	 * @param error	The {@link Throwable} to handle
	 */
	public void handleError(Throwable error) {
		
		this.setMessages(this.getApplication().describeErrorMessages(error));
	}
	
	public WorkbenchDef getLauncherImage(String name) {
		
		// Returns null for an unknown name.
		return this.imagesByName.get(name);
	}
}
