/*
 * Loads launcher bitmaps by URL through three tiers: an in-memory table, PNG files under the
 * tenant's launchers folder, and the network. Bitmaps found on disk or fetched are never put in
 * the memory table; only a not-found marker is, so a URL that failed once returns null later
 * without a retry. A network hit is written to disk for later calls. loadAsync runs the same
 * lookup on a new thread and reports through BitmapCallback.
 */
package com.eldato.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import app.core.Application2;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppFileUtils;
import com.eldato.android.EldatoLog;
import com.eldato.android.activity.FileDocumentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Hashtable;

public class LauncherBitmapCache {

    /**
     * Stored in place of a bitmap. The instanceof check in getBitmap turns it into null.
     */
    static private String notFound = "NOT_FOUND";

    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * Hashtable synchronizes each call, which matters because loadAsync threads read and write it
     * concurrently.
     */
    static private Dictionary<String, Object> cache = new Hashtable<String, Object>();

    /**
     * The callback runs on the worker thread, not the UI thread. onSuccess also receives null when
     * no bitmap was found; only the IOException from saving reaches onFailure.
     */
    static public void loadAsync(final BitmapCallback callback, final String url, final Point size) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = getBitmap(url, size);
                    callback.onSuccess(bitmap);
                }
                catch (IOException e) {
                    callback.onFailure();
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }

    static public Bitmap getBitmap(String url, Point size) throws FileNotFoundException {

        Object o = null;
        // A null url skips every tier and returns null.
        if (url != null) {
            o = cache.get(url);
            if (o == null) {
                o = loadCached(url, size);
                if (o == null) {
                    o = loadFromUrl(url, size);
                    if (o != null) {
                        // A FileNotFoundException from writing the PNG propagates to the caller,
                        // so this call then returns no bitmap even though it was fetched.
                        saveToCache(url, (Bitmap) o);
                    } else {
                        cache.put(url, LauncherBitmapCache.notFound);
                    }
                }
            }
        }

        return (o instanceof Bitmap) ? (Bitmap) o : null;
    }

    static private Bitmap loadCached(final String url, final Point size) {
        Bitmap b = null;

        final File cacheFile = cacheFile(url);
        if (cacheFile.exists()) {
            try {
                // Any decode failure is logged and yields null, which sends getBitmap on to the
                // network.
                b = BitmapHelper.decodeImage(new BitmapHelper.ImageSource(cacheFile), size);
            } catch (Throwable th) {
                EldatoLog.info("LauncherBitmapCache.getCachedBitmap - Error loading URL: " + cacheFile.getAbsolutePath());
                th.printStackTrace();
            }
        }

        return b;
    }

    static private Bitmap loadFromUrl(final String url, final Point size) {
        Bitmap b = null;

        try {
            // Spaces are escaped first because URL does not encode them itself.
            URL cleanUrl = new URL(UrlUtil.escapeSpaces(url));
            b = BitmapHelper.decodeImage(new BitmapHelper.ImageSource(cleanUrl), size);
        } catch (Throwable th) {
            EldatoLog.info("LauncherBitmapCache.bitmapFromUrl - Error loading URL: " + url);
            th.printStackTrace();
        }

        return b;
    }

    static private void saveToCache(String url, Bitmap bitmap) throws FileNotFoundException {
        final File cacheFile = cacheFile(url);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    static private File cacheFile(String url) {
        // The path depends on the current activity and the tenant id, so each tenant gets its own
        // launchers folder.
        Activity activity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();

        String tenantId = Application2.getInstance().getTenantId();
        File storageFile = FileDocumentActivity.getStorageDir(activity);
        File cacheFolder = new File(storageFile.getPath() + "/" + tenantId + "/launchers");

        // ensure directory
        AppFileUtils.ensureDir(cacheFolder);

        // URL-encoding turns each url into one flat filename inside that folder.
        return new File(cacheFolder.getPath() + "/" + URLEncoder.encode(url));
    }
}
