/*
 * Counts live objects per tag for debugging. register stores a weak reference under a sequential
 * id, and a timer task periodically drops entries whose referent has been collected, then logs the
 * active count, the total count and a count for each tag. Registration and the timer only happen
 * when gcEnabled is true. The singleton is created lazily, and register, purge and logging are
 * synchronized on it, so the timer thread and callers take turns on the table.
 */
package com.eldato.android;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks registered objects through weak references and periodically logs how many are still alive.
 */
public class WeakObjectCache {

    Hashtable<CacheKey, WeakReference<Object>> entries = new Hashtable<CacheKey, WeakReference<Object>>();
    Timer timer;
    private static String logCounts = "eldato-gc";
    private static WeakObjectCache instance;
    private static Boolean gcEnabled = false;
    private static long purgeInterval = 5000; // 5sec
    /**
     * Starts at 1 and goes up by one per registration, so the logged total is one more than the
     * number of objects registered.
     */
    private static long totalCount = 1;

    /**
     * Key collection that bundles a tag (mainly used for logging) along with the object id
     */
    class CacheKey {

        private Long id;
        private String tag;

        @Override
        public boolean equals(Object o) {
            if (o instanceof CacheKey) {
                CacheKey otherCacheKey = (CacheKey) o;
                return otherCacheKey.id == this.id;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        private CacheKey(Long id, String tag) {
            this.id = id;
            this.tag = tag;
        }
    }

    /**
     * The first purge runs after purgeInterval, then again every purgeInterval milliseconds
     * (5000).
     */
    private WeakObjectCache() {
        if (gcEnabled) {
            timer = new Timer();
            timer.schedule(new CachePurgeTask(), purgeInterval, purgeInterval);
        }
    }

    private synchronized void logActiveCounts() {
        Map<String, Integer> tagCounts = new HashMap<String, Integer>();
        for (CacheKey key : entries.keySet()) {
            String tag = key.tag;
            if (tagCounts.containsKey(tag)) {
                // Tallies keys per tag; with tags "a", "a", "b" the counts are a:2 and b:1.
                tagCounts.put(tag, tagCounts.get(tag) + 1);
            } else {
                tagCounts.put(tag, 1);
            }
        }
        Log.i(logCounts, "Active count: " + entries.size() + "  of Total count: " + totalCount);
        for (String tag : tagCounts.keySet()) {
            Log.i(logCounts, "   " + tag + ":  " + tagCounts.get(tag));
        }
    }

    public static synchronized WeakObjectCache getInstance() {
        if (instance == null) {
            instance = new WeakObjectCache();
        }
        return instance;
    }

    public synchronized void register(String tag, Object obj) {
        if (gcEnabled) {
            // Every call gets a new id, so registering the same object twice makes two entries.
            CacheKey k = new CacheKey(totalCount++, tag);
            entries.put(k, new WeakReference<Object>(obj));
        }
    }

    private synchronized void purgeCleared() {
        // Keys are collected first and removed afterwards, because removing from the Hashtable
        // while iterating its keySet would throw ConcurrentModificationException.
        ArrayList<CacheKey> expunged = new ArrayList<CacheKey>();
        for (CacheKey key : entries.keySet()) {
            WeakReference<Object> r = entries.get(key);
            if (r.get() == null) {
                expunged.add(key);
            }
        }
        for (CacheKey k : expunged) {
            entries.remove(k);
        }
    }

    class CachePurgeTask extends TimerTask {

        @Override
        public void run() {
            // Purging runs before logging so the active count covers only objects that have not
            // yet been collected.
            purgeCleared();
            logActiveCounts();
        }
    }
}
