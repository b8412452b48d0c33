/*
 * Downloads a tenant's launcher images (top logo, bottom logo, background) into the launcher
 * branding cache on a worker thread and reports one result to the completion listener. The thread
 * reads the session branding store, handles each image key in turn, then records the session
 * branding JSON in preferences. The key being handled is set as the error message, which
 * openSource also uses to name the cache file, so setErrorMessage must run before each download.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Handler;

import app.core.Application2;
import com.github.openjson.JSONObject;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.BrandingSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;

public class LauncherLogoDownloader extends BrandingDownloader {
    public LauncherLogoDownloader(Activity activity, CompletionListener completionListener, Handler handler)
    {
        super(activity, completionListener, handler);
    }

    // A URL is pending if this or the login downloader has already queued it
    protected boolean isUrlPending(String url) {
        return
                (pendingUrls.indexOf(url) > -1 ||
                        LoginLogoDownloader.pendingUrls.indexOf(url) > -1);
    }

    @Override
    protected void openSource() throws FileNotFoundException {
        // Example: for the top logo the file is keyed by the current tenant and "topLogoURL".
        File file = BrandingSettings.getInstance().getCacheFile(Application2.getInstance().getTenantId(), getErrorMessage());
        setOutput(new FileOutputStream(file));
    }

    @Override
    protected Thread createThread() {
        return new Thread(new Runnable() {
            @Override public void run() {
                // Only this class's list is cleared; the login list is kept, and since the login
                // step runs first, its URLs are still there to match below.
                pendingUrls.clear();

                BrandingSettings branding = BrandingSettings.getInstance();
                loaded = false;
                BrandingSettings.getInstance().reset();
                JSONObject iniAttributes = branding.getStore(getSessionKey());
                // No stored branding for the session still counts as loaded; the saved launcher
                // JSON is cleared and only the background cache file is deleted.
                if (iniAttributes == null) {
                    loaded = true;
                    AppPreferences appPreferences = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity());
                    appPreferences.setBrandingLauncherJson(getSessionKey(), "");
                    branding.deleteCachedFile(getHostActivity(), getSessionKey(), "backgroundURL");
                } else {

                    // Each image is skipped once cancelled; optString gives "" for an absent key,
                    // which the has check catches first.
                    if (!isCancelled()) {
                        try {
                            setErrorMessage("topLogoURL");
                            String url = iniAttributes.optString("topLogoURL");
                            // An absent key, "none", or a URL already queued leads to deleting
                            // this key's cached file. Example: if the login downloader queued the
                            // same top logo URL, the launcher copy is deleted instead of fetched.
                            if (!iniAttributes.has("topLogoURL") ||
                                    url.equals("none") ||
                                    isUrlPending(url)) {
                                branding.deleteCachedFile(getHostActivity(), getSessionKey(), getErrorMessage());
                            } else {
                                pendingUrls.add(url);
                                setProgressMessage("Retrieving launcher logo (top)");
                                setUrl(new URI(url).toURL());
                                download();
                            }
                        } catch (Exception ex) {
                            // A bad URI or failed download is reported and the next image is still
                            // tried; loaded is not affected.
                            showError(ex);
                        }
                    }

                    if (!isCancelled()) {
                        try {
                            setErrorMessage("bottomLogoURL");
                            String url = iniAttributes.optString("bottomLogoURL");
                            if (!iniAttributes.has("bottomLogoURL") ||
                                    url.equals("none") ||
                                    isUrlPending(url)) {
                                branding.deleteCachedFile(getHostActivity(), getSessionKey(), getErrorMessage());
                            } else {
                                pendingUrls.add(url);
                                setProgressMessage("Retrieving launcher logo (bottom)");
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
                            // The background also treats "default" as nothing to download.
                            if (!iniAttributes.has("backgroundURL") ||
                                    url.equals("none") ||
                                    iniAttributes.getString("backgroundURL").equals("default") ||
                                    isUrlPending(url)) {
                                branding.deleteCachedFile(getHostActivity(), getSessionKey(), getErrorMessage());
                            } else {
                                pendingUrls.add(url);
                                setProgressMessage("Retrieving launcher background");
                                setUrl(new URI(url).toURL());
                                download();
                            }
                        } catch (Exception ex) {
                            showError(ex);
                        }
                    }

                    if (!isCancelled()) {
                        // Stores the session-scope branding JSON as the launcher value, or "" when
                        // it is null, then resets the store.
                        loaded = true;
                        AppPreferences appPreferences = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity());
                        String json = Application2.getInstance().getBrandingJson(getSessionKey(), Application2.BrandingScope.session);
                        appPreferences.setBrandingLauncherJson(getSessionKey(), json == null ? "" : json);
                        branding.reset();
                    }
                }

                if (!isCancelled()) {
                    // A cancelled run reports nothing to the listener.
                    complete(loaded);
                }

            }
        });
    }

    /**
     * Static and package-visible, so it is shared by all launcher downloaders; the login
     * downloader never reads it, while this class reads both lists.
     */
    static ArrayList<String> pendingUrls = new ArrayList<String>();

    private boolean loaded;
}
