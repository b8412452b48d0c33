/*
 * Fetches bitmaps by URL on the calling thread and keeps every result in a static Hashtable keyed
 * by URL alone, for as long as the class is loaded. A failed fetch is stored as a marker string so
 * it is never retried, and getBitmap turns that marker into null.
 */
package com.eldato.android.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

public class RemoteBitmapCache {
    private static Dictionary<String, Object> cache = new Hashtable<String, Object>();
    private static String notFoundMarker = "NOT_FOUND";

    private static Bitmap fetchBitmap(String url, Point size) {
        Bitmap result = null;
        try {
            result = BitmapHelper.decodeImage(new BitmapHelper.ImageSource(new URL(url)),size);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * The size is used only on the first fetch of a URL; later calls with a different size receive
     * the first decoded bitmap. A null URL returns null without touching the cache.
     */
    public static Bitmap getBitmap(String url,Point size) {
        Object tmp = null;
        if (url != null) {
            tmp = cache.get(url);
            if (tmp == null) {
                tmp = fetchBitmap(url, size);
                if (tmp != null) {
                    cache.put(url, tmp);
                } else {
                    cache.put(url, notFoundMarker);
                    tmp = null;
                }
            }
        }
        return tmp instanceof Bitmap ? (Bitmap) tmp : null;
    }
}
