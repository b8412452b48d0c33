/*
 * Keeps one JSON store for the current tenant and branding scope, opened by the subclass through
 * openStore, and reads values and cached image files from it. Every value lookup goes through
 * getStore, so a change of tenant, or of whether a session context exists, reopens the store
 * before the value is read. Image files sit in a named folder under the app storage directory,
 * with the subclass prefix added to each file name. loadSampledBitmap decodes them at a reduced
 * size, and subclasses supply the key list that findKeyByValue scans.
 */
package com.eldato.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.core.Application2;
import app.core.Application2.BrandingScope;
import app.core.base.data.model.StyleAttributes;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import com.eldato.android.activity.FileDocumentActivity;
import com.eldato.android.util.BitmapHelper;

import java.io.File;

/**
 * Disk-backed cache of per-tenant values and image files
 */
public abstract class AbstractFileCache {

    /**
     * Scope the current store was opened for; it is null after reset, so the next getStore reopens
     * the store.
     */
    private BrandingScope scope;
    private String tenantId; // Tenant the current store was opened for
    private boolean sessionSuppressed; // Suppress session scope
    private JSONObject store;

    /**
     * When true, getStore opens the preference scope even while a session context exists; the
     * change takes effect on the next getStore call.
     */
    public void setSessionSuppressed(boolean val) {
        sessionSuppressed = val;
    }

    // Has cached store already
    public boolean isCached(String tenantId) {
        // Calling getStore here can reopen the store as a side effect if the tenant or scope has
        // changed.
        return (getStore(tenantId) != null);
    }

    /**
     * tenantId is kept, but a null scope is enough to make the next getStore call openStore.
     */
    public void reset() {
        scope = null;
        store = null;
    }

    abstract protected String getFilePrefix();

    abstract protected String[] getKeys();

    public void deleteCachedFile(Activity context, String folder, String fileName) {
        File file = getCacheFile(folder, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The value is read as a hex color string and converted with colorFromHex; an absent key gives
     * null, and a non-string value throws ClassCastException.
     */
    protected final Integer getCachedInteger(Activity context, String tenantId, String key) {
        String colorStr = (String) getCachedValue(tenantId, key);
        return (colorStr != null) ? StyleAttributes.colorFromHex(colorStr) : null;
    }

    /** Finds and returns the key of an entry in the cache with the given value */
    public String findKeyByValue(String tenantId, String findValue) {
        String foundKey = null;
        // Keys are checked in getKeys order, so the first match wins; no match, or a null
        // findValue, returns null.
        for (String key : getKeys()) {
            String val = (String) getCachedValue(tenantId, key);
            if (val != null && val.equals(findValue)) {
                foundKey = key;
                break;
            }
        }
        return foundKey;
    }

    abstract protected JSONObject openStore(String tenantId, BrandingScope scope);

    protected final Object getCachedValue(String tenantId, String key) {
        Object value = null;

        // A missing store or a missing key gives null instead of a JSONException.
        if (getStore(tenantId) != null && getStore(tenantId).has(key)) {
            try {
                value = getStore(tenantId).get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /** Gets the correct store. Resets the store if tenant info has changed */
    public JSONObject getStore(String tenantId) {
        // On the first call the stored tenantId is null, so the store is always reset; a different
        // tenant also drops the old store.
        if (this.tenantId == null || !this.tenantId.equals(tenantId)) {
            reset();
        }
        this.tenantId = tenantId;

        // Example: not suppressed and a session context present gives session; suppressed, or no
        // session context, gives preference.
        BrandingScope newScope = BrandingScope.preference;
        if (!sessionSuppressed && Application2.getInstance().getSessionContext() != null) {
            newScope = BrandingScope.session;
        }

        // The store is only reopened when the scope differs; after reset the scope is null, so any
        // scope counts as different.
        if (newScope != this.scope) {
            this.store = openStore(tenantId, newScope);
            this.scope = newScope;
        }

        return this.store;
    }

    protected final Drawable loadSampledBitmap(Activity context, String folder, String fileName, int reqWidth, int reqHeight) {
        File file = getCacheFile(folder, fileName);
        BitmapDrawable bitmapDrawable = null;
        // Throwable is caught so that any decode failure, including OutOfMemoryError, returns
        // null, the same result as a missing file.
        try {
            // Check to see if we have the image file stored locally
            if (file.exists()) {
                // Decode only to get dimensions (inJustDecodeBounds is true)
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);

                // Calculate inSampleSize
                options.inSampleSize = BitmapHelper.calculateInSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                bitmapDrawable = new BitmapDrawable(bitmap);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return bitmapDrawable;
    }

    /** Creates the storage directory and returns the file for the file cache */
    public final File getCacheFile(String folder, String fileName) {
        // The storage directory comes from the provider's current activity, not from a caller's
        // context.
        File contextFileDir = FileDocumentActivity.getStorageDir(AndroidApplicationProvider.getInstance().getActivityHolder().getActivity());
        File dir = new File(contextFileDir.getPath() + "/" + folder);
        // The directory is created on every call, even for reads and deletes; the mkdirs result is
        // ignored.
        dir.mkdirs();

        // Example: prefix "logo_", folder "img" and file "a.png" give <storage>/img/logo_a.png.
        File file = new File(dir.getPath() + "/" + this.getFilePrefix() + fileName);
        return file;
    }

}
