/*
 * Downloads a tenant's login images (top logo, bottom logo, background) into the login branding
 * cache on a worker thread, then records the session login JSON in preferences and reports one
 * result to the listener. In BrandingDownloadActivity it runs before the launcher downloader,
 * which checks this class's static pendingUrls to skip URLs queued here. The image key passed to
 * setErrorMessage also names the cache file in openSource, so it is set before each download.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Handler;

import app.core.Application2;
import com.github.openjson.JSONObject;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.BrandedLogin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;

public class LoginLogoDownloader extends BrandingDownloader {
    public LoginLogoDownloader(Activity activity, CompletionListener completionListener, Handler handler) {
        super(activity, completionListener, handler);
    }

    protected boolean isUrlPending(String url) {
        // Only this class's own list is consulted.
        return pendingUrls.indexOf(url) > -1;
    }

    @Override
    protected void openSource() throws FileNotFoundException {
        // Keyed by the current tenant and the image key last passed to setErrorMessage.
        File file = BrandedLogin.getInstance().
                getCacheFile(Application2.getInstance().getTenantId(), getErrorMessage());
        setOutput(new FileOutputStream(file));
    }

    @Override
    protected Thread createThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared at the start of each run, so pending means queued earlier in this same
                // run.
                pendingUrls.clear();

                BrandedLogin branding = BrandedLogin.getInstance();
                loaded = false;
                BrandedLogin.getInstance().reset();
                JSONObject iniAttributes = branding.getStore(getSessionKey());
                // No stored login branding still counts as loaded; the saved login JSON is cleared
                // and all three cached images are deleted.
                if (iniAttributes == null) {
                    loaded = true;
                    AppPreferences appPreferences = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity());
                    appPreferences.setBrandingLoginJson(getSessionKey(), "");
                    branding.deleteCachedFile(getHostActivity(), getSessionKey(), "topLogoURL");
                    branding.deleteCachedFile(getHostActivity(), getSessionKey(), "bottomLogoURL");
                    branding.deleteCachedFile(getHostActivity(), getSessionKey(), "backgroundURL");
                } else {

                    if (!isCancelled()) {
                        try {
                            setErrorMessage("topLogoURL");
                            String url = iniAttributes.optString("topLogoURL");
                            // The top logo has no pending check; the list was just cleared, so
                            // nothing could match yet.
                            if (!iniAttributes.has("topLogoURL") || url.equals("none")) {
                                branding.deleteCachedFile(getHostActivity(), getSessionKey(), getErrorMessage());
                            } else {
                                pendingUrls.add(url);
                                setProgressMessage("Retrieving login logo (top)");
                                setUrl(new URI(url).toURL());
                                download();
                            }
                        } catch (Exception ex) {
                            // A bad URI or failed download is reported and the next image is still
                            // tried.
                            showError(ex);
                        }
                    }

                    if (!isCancelled()) {
                        try {
                            setErrorMessage("bottomLogoURL");
                            String url = iniAttributes.optString("bottomLogoURL");
                            // Example: if the bottom logo URL equals the top logo URL it is
                            // pending, so the cached bottom file is deleted and nothing is
                            // downloaded.
                            if (!iniAttributes.has("bottomLogoURL") ||
                                    url.equals("none") ||
                                    isUrlPending(url)) {
                                branding.deleteCachedFile(getHostActivity(), getSessionKey(), getErrorMessage());
                            } else {
                                pendingUrls.add(url);
                                setProgressMessage("Retrieving login logo (bottom)");
                                setUrl(new URI(url).toURL());
                                download();
                            }
                        } catch (Exception ex) {
                            showError(ex);
                        }
                    }

                    if (!isCancelled()) {
                        try {
                            setErrorMessage("backgroundURL");
                            String url = iniAttributes.optString("backgroundURL");
                            // The background has no pending check, so a URL shared with a logo is
                            // downloaded again; "default" also counts as nothing to fetch.
                            if (!iniAttributes.has("backgroundURL") ||
                                    url.equals("none") ||
                                    iniAttributes.getString("backgroundURL").equals("default")) {
                                branding.deleteCachedFile(getHostActivity(), getSessionKey(), getErrorMessage());
                            } else {
                                pendingUrls.add(url);
                                setProgressMessage("Retrieving login background");
                                setUrl(new URI(url).toURL());
                                download();
                            }
                        } catch (Exception ex) {
                            showError(ex);
                        }
                    }

                    if (!isCancelled()) {
                        // Reached only when not cancelled; stores the session login JSON, or ""
                        // when it is null, then resets the store.
                        loaded = true;
                        AppPreferences appPreferences = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity());
                        String json = Application2.getInstance().getBrandingLoginJson(getSessionKey(), Application2.BrandingScope.session);
                        appPreferences.setBrandingLoginJson(getSessionKey(), json != null ? json : "");
                        branding.reset();
                    }
                }

                if (!isCancelled()) {
                    // Nothing is reported to the listener after cancellation.
                    complete(loaded);
                }

            }
        });
    }

    /**
     * Static and package-visible so LauncherLogoDownloader can check it; shared across all login
     * downloaders.
     */
    static ArrayList<String> pendingUrls = new ArrayList<String>();

    /**
     * Result given to complete(); set false at the start of each run.
     */
    private boolean loaded;
}
