/*
 * Loads bitmaps in the background for callbacks and returns whatever is ready at once: a cached
 * bitmap, a placeholder or null. loadImage looks up a CachedBitmap status record in an LRU memory
 * cache, keyed either by a "url:(WxH)" string or by a per-request, per-size holder object kept in
 * a weak map. On a miss, or when an entry was orphaned, it reports a preview, registers the caller
 * and submits an ImageRetriever to TaskExecutor. The retriever decodes inline Base64 data, reads a
 * disk-cached or URL image, or runs the supplied loader, then stores the result and notifies
 * listeners, either at once on the UI thread or, when enabled, through a 500 ms batching notifier.
 * pendingByHolder maps each callback tag to the entry it is waiting on, so delivery reaches only
 * holders that still want that image and releaseHolder can detach a reused view.
 */
package com.eldato.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.view.Gravity;

import app.dialog.client.BinaryRef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppFileUtils;
import com.eldato.android.EldatoLog.TaggedLogger;
import com.eldato.android.ObjectIds;
import com.eldato.android.WeakObjectCache;
import com.eldato.android.resources.DrawableRes;
import com.eldato.gml.SizeProperty;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Retrieves (potentially large) bitmaps asynchronously and returns them via callback.
 * The bitmaps come from multiple sources and are scaled to the size provided.
 */
public class AsyncImageLoader {

    /**
     * Resource id decoded once into the shared placeholder bitmap here, and also set directly as a
     * view background by ViewImageCallback.showPlaceholder.
     */
    public static final int loadingMarkerId = DrawableRes.loading_marker;

    /**
     * placeholder always previews the loading marker, none previews null, and notInline previews
     * the marker only for requests without an inline source (see the check in loadImage).
     */
    public enum PlaceholderMode {placeholder, none, notInline};

    private static TaggedLogger log = new TaggedLogger(AsyncImageLoader.class,false);
    /**
     * Weak keys are callback tags; each value is the CachedBitmap that tag asked for most
     * recently, which notifyListeners compares against before delivering.
     */
    private Map<Object,CachedBitmap> pendingByHolder;
    /**
     * Per request, maps a size key such as "(64x64)" to a plain Object that serves as the memory
     * cache key for requests without a URL.
     */
    private Map<BinaryRef,Map<String,Object>> pendingByRequest;
    /**
     * Keys are either String keys from cacheKey or holder objects from getKeyHolder; values carry
     * load status as well as the bitmap.
     */
    LruCache<Object,CachedBitmap> memoryCache;
    FileCache diskCache;
    private PlaceholderMode placeholderMode = PlaceholderMode.placeholder;
    /**
     * When true, finished images are delivered in timed batches; when false, each one is posted
     * straight to the UI thread.
     */
    boolean enabled;
    /**
     * Created lazily by the first retriever that finishes while batching is enabled.
     */
    private BatchedImageNotifier notifier;

    public AsyncImageLoader(Context context, int size) {
        this(context,new Point(size,size));
    }

    /**
     * The size is ignored: one bitmap is decoded on first use and then shared by every loader
     * through the static field, so an activity context must exist by then.
     */
    private Bitmap getPlaceholder(Point size) {
        if (placeholderBitmap == null) {
            placeholderBitmap = BitmapFactory.decodeResource(AndroidApplicationProvider.getInstance().getActivityContext().getResources(), loadingMarkerId);
        }
        return placeholderBitmap;
    }

    private static Bitmap placeholderBitmap;

    /**
     * Example: Point(120,80) gives "(120x80)"; this string is the size part of every cache key,
     * disk key and holder lookup.
     */
    private static String sizeKey(Point size) {
        return "("+size.x+"x"+size.y+")";
    }

    public AsyncImageLoader(Context context, Point size) {
        // Sizes are in kilobytes; sizeOf charges each entry the kilobytes of a bitmap of its
        // requested size. Example: 64 MB max and 16 MB used gives 49152 / 15 = 3276 KB, with a
        // floor of 24.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        int usedMemory = (int)(Runtime.getRuntime().totalMemory() / 1024);
        int freeMemory = maxMemory - usedMemory;
        int memoryCacheSizeKB = Math.max(freeMemory / 15,24);
        this.memoryCache = new LruCache<Object,CachedBitmap>(memoryCacheSizeKB) {
            @Override
            protected int sizeOf(Object key, CachedBitmap value) {
                // Example: a 200x200 request is charged 200*200*4/1024 = 156 KB; the long product
                // keeps large sizes from overflowing int, and the floor of 1 keeps tiny entries
                // from counting as free.
                return (int) Math.max(1, (long) value.size.x * value.size.y * 4 / 1024);
            }
        };
        this.diskCache = createDiskCache(context);
        // Weak keys let entries disappear once their views or requests are no longer referenced
        // elsewhere; the synchronized wrappers cover access from retriever threads.
        this.pendingByHolder = Collections.synchronizedMap(new WeakHashMap<Object,CachedBitmap>());
        this.pendingByRequest = Collections.synchronizedMap(new WeakHashMap<BinaryRef,Map<String,Object>>());
    }

    private static String describeBitmap(CachedBitmap bitmapRequest) {
        // Because of operator precedence, inline requests print only "(inline)", while URL
        // requests add both the path and the size key.
        String source = bitmapRequest.request.hasSource() ?
                "(inline)" : "(path: " + bitmapRequest.request.getUrl() + ")" + sizeKey(bitmapRequest.size);
        return ObjectIds.describeIdentity(bitmapRequest) + source;
    }

    public void onSizeChanged(Point size) {

    }

    public void onLowMemory() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * First tries the holder key, without creating one, which is how URL-less entries are stored;
     * then falls back to the string key used for URL requests.
     */
    private synchronized CachedBitmap findCached(BinaryRef imageRequest, Point size) {
        CachedBitmap result;
        Object key = getKeyHolder(imageRequest,size,false);
        result = key != null ? memoryCache.get(key) : null;
        if (result == null) {
            result = memoryCache.get(cacheKey(imageRequest, size));
        }
        return result;
    }

    /**
     * Loads a bitmap scaled to the given sizes.
     * @param imageRequest
     *            image request to load an image for
     * @param imageLoader
     *            image loader that provides the image on it's run() method
     * @param callbackTarget
     *            the notifiable rendering object for the image
     * @param fromSizes
     *            the size the image should be scaled to
     */
    public synchronized Bitmap loadBitmap(
            BinaryRef imageRequest, Runnable imageLoader,
            BitmapCallback callbackTarget,
            Integer[] fromSizes) {
        // SizeProperty.asPoint turns the size array into the Point used as the cache size.
        return loadImage(imageRequest,imageLoader,callbackTarget,SizeProperty.asPoint(fromSizes));
    }

    private synchronized void evictMemory(BinaryRef imageRequest, Point size) {
        // A holder exists only for URL-less requests stored through putMemoryCache; finding one
        // means pendingByRequest already holds this request's map.
        Object key = getKeyHolder(imageRequest,size,false);
        if (key != null) {
            memoryCache.remove(key);
            pendingByRequest.get(imageRequest).remove(sizeKey(size));
            // Dropping the request's map once its last size is removed means the next load creates
            // a fresh holder and a fresh cache entry.
            if (pendingByRequest.get(imageRequest).size() == 0) {
                pendingByRequest.remove(imageRequest);
            }
        }
        // in any case, remove other case...
        memoryCache.remove(cacheKey(imageRequest, size));
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public static FileCache createDiskCache(Context context) {
        // Each call builds a new FileCache over the same named directory; the constructor keeps
        // the result in diskCache.
        return new FileCache(context,50,"CvImageCache");
    }

    /**
     * Example: URL "u" with size 64x64 gives "u:(64x64)"; a request without a URL gives just
     * "(64x64)".
     */
    private String cacheKey(BinaryRef imageRequest, Point size) {
        String sizeKey = sizeKey(size);
        if (imageRequest.getUrl() != null) {
            return imageRequest.getUrl() + ":" + sizeKey(size);
        } else {
            return sizeKey;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Drawable loadDrawable(
            BinaryRef imageRequest, Runnable imageLoader,
            BitmapCallback callbackTarget,
            Integer[] fromSizes) {

        // The Drawable path goes through the same loadImage, so callbacks see the same preview and
        // completion events as with loadBitmap.
        Bitmap bitmap = loadImage(imageRequest,imageLoader,callbackTarget,SizeProperty.asPoint(fromSizes));
        BitmapDrawable result = null;
        if (bitmap != null) {
            Resources resources = AndroidApplicationProvider.getInstance().getActivityContext().getResources();
            result = new BitmapDrawable(resources, bitmap);
            // Bounds come from fitting the bitmap into fromSizes[0] by fromSizes[1], so the array
            // needs at least two entries; null is returned whenever loadImage returned null, for
            // example in PlaceholderMode.none.
            Point size = BitmapHelper.computeFitSize(bitmap.getWidth(),bitmap.getHeight(),fromSizes[0],fromSizes[1]);
            result.setBounds(0,0,size.x,size.y); // restrict size...
            result.setGravity(Gravity.CENTER|Gravity.FILL_HORIZONTAL|Gravity.FILL_VERTICAL);
        }
        return result;
    }

    /**
     * Runs the supplied loader synchronously on the retriever's thread and then reads the result
     * through loadFromUrl under the size-qualified key. It returns null when the request has no
     * URL or anything throws.
     */
    private Bitmap loadViaLoader(CachedBitmap cached, Point size) {
        long start = System.currentTimeMillis();
        Bitmap result = null;
        try {
            cached.runnable.run();  // download from binary
            log.log("getBitmapViaLoader", "(" + (System.currentTimeMillis() - start) + ") Loader");
            if (cached.request.getUrl() != null) {
                String sizedKey = sizeKey(size);
                String sizedFile = cached.request.getKey(sizedKey);
                result = loadFromUrl(sizedFile, cached.request.getUrl(), cached.size);
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return result;
    }


    /**
     * Every call submits a new retriever; loadImage calls this for new entries and for restarted
     * orphaned ones alike.
     */
    private void startRetrieval(CachedBitmap cached) {
        Runnable imageRetriever = new ImageRetriever(cached);
        TaskExecutor.getInstance().execute(imageRetriever);
    }

    private static void logEvent(String sender, String event) {
        log.log(sender,event);
    }
    
    public Drawable loadDrawable(BinaryRef imageRequest, 
    							 Runnable imageLoader,
    							 BitmapCallback callbackTarget,
    							 int size) {
    	// A single int size is used for both width and height.
    	Integer sizeClass = size;
    	return loadDrawable(imageRequest,imageLoader,callbackTarget,new Integer[]{sizeClass,sizeClass});
    }

    /**
     * Shared status record for one request at one size. loaded is true while bitmap holds the
     * placeholder and false once a real image is set; pending marks an orphaned or cancelled entry
     * that loadImage must restart; retrieving is set while a retriever is decoding.
     */
    public static class CachedBitmap {

        /**
         * Never reset once set, so findCached keeps returning this entry and loadImage keeps
         * answering with the placeholder until the entry is evicted.
         */
        public boolean cancelled;
        public Bitmap bitmap;
        public BinaryRef request;
        public Point size;
        public Runnable runnable;
        /**
         * Callbacks waiting for this image; notifyListeners empties the list after each delivery.
         */
        public ArrayList<BitmapCallback> listeners = new ArrayList<BitmapCallback>();
        public boolean pending;
        public boolean loaded;
        public boolean retrieving;

        public CachedBitmap(BinaryRef request, Runnable runnable, Point size) {
            this.request = request;
            this.runnable = runnable;
            this.size = size;
            logEvent("CachedBitmap.constructor",describeBitmap(this));
        }

        /**
         * Duplicates are detected by identity of the tags, so a view that registers twice keeps
         * only its first callback; the second addListener call in loadImage is therefore a no-op
         * for new entries.
         */
        public synchronized void addListener(BitmapCallback callback) {
            boolean found = false;
            for (BitmapCallback listener : this.listeners) {
                if (callback.getTag() == listener.getTag()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.listeners.add(callback);
            }
        }

        /**
         * Called by the retriever once it commits to decoding, so the entry is no longer treated
         * as an orphan.
         */
        public synchronized void markLoading() {
            this.pending = false;
            retrieving = true;
        }

        /**
         * An entry becomes an orphan only while it still shows its placeholder and no retriever is
         * decoding it; pending then makes the next loadImage start a new retrieval.
         */
        public synchronized void markOrphaned() {
            if (loaded) {
                if (!retrieving) {
                    this.pending = true;
                }
            }
        }

        /**
         * Setting loaded makes later requests take the "prequeued" branch of loadImage and wait as
         * listeners instead of starting their own load.
         */
        public synchronized void setPlaceholder(Bitmap placeholder) {
            logEvent("setPlaceHolder", ObjectIds.describeIdentity(placeholder) + describeBitmap(this));
            bitmap = placeholder;
            pending = false;
            loaded = true;
        }

        public synchronized void removeListener(Object tag) {
            // Breaking right after the removal avoids continuing an iteration over a list that was
            // just modified, which an ArrayList iterator would reject.
            for (BitmapCallback listener : this.listeners) {
                if (tag == listener.getTag()) {
                    this.listeners.remove(listener);
                    break;
                }
            }
        }

        /**
         * Clearing loaded marks the image as final, so later loadImage calls deliver it at once
         * through onLoadComplete.
         */
        public synchronized void setBitmap(Bitmap bitmap) {
            logEvent("setBitmap", ObjectIds.describeIdentity(bitmap) + describeBitmap(this));
            this.bitmap = bitmap;
            this.pending = false;
            this.loaded = false;
            retrieving = false;
        }

        /**
         * pending alone would restart the load, but cancelled is checked first in loadImage, so
         * the entry keeps serving the placeholder.
         */
        public synchronized void cancel() {
            this.pending = true;
            this.retrieving = false;
            this.cancelled = true;
        }
    }

    /**
     *
     * @param imageRequest
     *            image request to load an image for
     * @param imageLoader
     *            image loader that provides the image on it's run() method
     * @param callbackTarget
     *            the notifiable rendering object for the image
     * @param fromSizes
     *            the size the image should be scaled to
     * @return the bitmap available right away (cached image or placeholder), or null
     */
    public synchronized Bitmap loadImage(BinaryRef imageRequest,
                                          Runnable imageLoader,
                                          BitmapCallback callbackTarget,
                                          Point fromSizes) {

        // At least one source is required: an inline value, a loader or a URL; with none, the
        // callback completes with null and nothing is cached.
        if (imageRequest.hasSource() || imageLoader != null || imageRequest.getUrl() != null) {
            CachedBitmap cached = findCached(imageRequest, fromSizes);

            // a recently cancelled request just shows the placeholder
            if (cached != null && cached.cancelled) {
                callbackTarget.showPlaceholder();
                return getPlaceholder(fromSizes);
            }

            // A pending entry is an orphan or a cancelled load; it falls through to the else
            // branch, which previews and restarts retrieval.
            if (cached != null && cached.pending) {
                logEvent("loadImage", "activating oprphan: " + ObjectIds.describeIdentity(callbackTarget.getTag()));
            }

            // explicity got an existing holder and it's not an orphan. or, we just loaded!
            if (cached != null && !cached.pending) {
                // loaded means only the placeholder is there: the holder is registered and added
                // as a listener so it gets the real image when the retriever notifies.
                if (cached.loaded) {
                    logEvent("loadImage", "Using prequeued result: " + describeBitmap(cached));
                    pendingByHolder.put(callbackTarget.getTag(), cached);
                    callbackTarget.onPreview(cached.bitmap);
                    // Listeners won't get the "onLoadComplete" that has already fired, but they will
                    // get any batched images sicne they do live in the listener table.
                    cached.addListener(callbackTarget);
                } else { /* loaded */
                    // A finished image is delivered synchronously; removing the tag's pending
                    // entry makes any later notification for an image this view asked for earlier
                    // get skipped.
                    callbackTarget.onLoadComplete(cached.bitmap);
                    logEvent("loadImage", "Using ready result: " + describeBitmap(cached));
                    pendingByHolder.remove(callbackTarget.getTag());
                }
                return cached.bitmap;
            } else {
                // not in queue or may be orphaned
                Bitmap placeholder = null;
                // Example: in notInline mode, a request with an inline source previews null, while
                // one loaded by URL previews the marker.
                if (placeholderMode == PlaceholderMode.placeholder ||
                        (placeholderMode == PlaceholderMode.notInline && !imageRequest.hasSource())) {
                    placeholder = getPlaceholder(fromSizes);
                }
                callbackTarget.onPreview(placeholder);
                if (cached == null) {
                    // A new entry goes into the memory cache before retrieval starts, so
                    // concurrent requests for the same key find it and join as listeners.
                    cached = new CachedBitmap(imageRequest,imageLoader,fromSizes);
                    cached.addListener(callbackTarget);
                    putMemoryCache(imageRequest,fromSizes,cached);
                }
                cached.addListener(callbackTarget);
                // preserve any status on placehodler (apart fromUI)
                cached.setPlaceholder(placeholder);
                startRetrieval(cached);
                logEvent("loadImage", "Adding for new: " + describeBitmap(cached));
                // The tag is registered last; notifyListeners delivers only while the tag still
                // maps to this entry, so a view that re-requests another image meanwhile is
                // skipped.
                pendingByHolder.put(callbackTarget.getTag(), cached);
                return placeholder;
            }
        } else {
            callbackTarget.onLoadComplete(null); /// same as a placeholder...
            return null;
        }
    }

    public void clearAll() {
        // Clears the memory cache, the disk cache and both pending maps; entries still being
        // retrieved keep their own listener lists.
        this.memoryCache.evictAll();
        this.diskCache.clear();
        this.pendingByHolder.clear();
        this.pendingByRequest.clear();
    }

    public  void invalidate(BinaryRef imageRequest, Integer[] sizes) {
        invalidate(imageRequest,SizeProperty.asPoint(sizes));
    }

    public void invalidate(BinaryRef imageRequest, Point size) {

        // Only URL requests are invalidated; holder-keyed entries without a URL are left alone.
        if (imageRequest == null || imageRequest.getUrl() == null) return;

        this.evictMemory(imageRequest,size);

        // need to remove from file system?
        if (imageRequest.isTransient()) {
            String withSize = imageRequest.getKey(sizeKey(size));
            File file = this.diskCache.fileFor(withSize);
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Fires on the Timer's background thread and only posts to the main handler, so
     * notifyListeners and the callbacks run on the UI thread.
     */
    private static class NotifyTask extends TimerTask {

        private AsyncImageLoader owner;
        private BatchedImageNotifier notifier;

        public NotifyTask(AsyncImageLoader owner, BatchedImageNotifier notifier) {
            this.owner = owner;
            this.notifier = notifier;
        }

        @Override
        public void run() {
            AndroidApplicationProvider.getInstance().getActivityHolder().getUtil().getHandler().post(
                    createRunnable()
            );
        }

        public Runnable createRunnable() {
            return new Runnable() {

                @Override
                public void run() {
                    for (CachedBitmap image : notifier.drain()) {
                        owner.notifyListeners(image);
                    }
                }
            };
        }
    }

    /**
     * pending holds the batch for the armed timer and queued collects images that arrive while a
     * timer is armed. Example: A at 0 ms arms a timer, B at 200 ms is queued; at 500 ms drain
     * returns {A}, moves B to pending and re-arms; at about 1000 ms B is delivered. HashSets
     * collapse repeated enqueues of the same entry.
     */
    public static class BatchedImageNotifier {

        private Timer timer;
        private Set<CachedBitmap> pending = new HashSet<CachedBitmap>();
        private Set<CachedBitmap> queued = new HashSet<CachedBitmap>();
        private AsyncImageLoader owner;

        public BatchedImageNotifier(AsyncImageLoader owner) {
            this.owner = owner;
        }

        public void enqueue(CachedBitmap image) {
            // Guarded by the static batchLock, which is shared with drain and across all loaders.
            synchronized (batchLock) {
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new NotifyTask(owner,this),500);
                    pending.add(image);
                } else {
                    queued.add(image);
                }
            }

        }

        /**
         * Returns a copy, so listeners are notified outside the lock; a null timer afterwards
         * means the next enqueue starts a new batch.
         */
        public Set<CachedBitmap> drain() {
            Set<CachedBitmap> result = new HashSet<CachedBitmap>();
           synchronized (batchLock) {
               for (CachedBitmap image : pending) {
                   result.add(image);
               }
               pending.clear();
               pending.addAll(queued);
               queued.clear();

               if (this.pending.isEmpty()) {
                   this.timer = null;
               } else {
                   timer = new Timer();
                   timer.schedule(new NotifyTask(owner,this),500);
                   logEvent("BatchedImageNotifier",".reset secondary batch queued: "+pending.size());
               }
           }
            return result;
        }
    }

    /**
     * Retrieves one entry on a TaskExecutor thread and hands the result to the notifier or the UI
     * thread.
     */
    class ImageRetriever implements Runnable {

        CachedBitmap target;

        ImageRetriever(CachedBitmap cachedBitmap) {
            this.target = cachedBitmap;
        }

        public void run() {
            try {
                synchronized(this) {
                    // With no listeners left, for example after releaseHolder, nothing is decoded
                    // and the entry is marked orphaned so a later loadImage restarts it.
                    if (this.target.listeners.size() == 0) {
                        this.target.markOrphaned();
                        logEvent("ImageRetriever.run", "Orphaning " + describeBitmap(this.target));
                        return;
                    }
                    target.markLoading();  /// in case, anyone checks the mode
                }
                logEvent("ImageRetriever.run", "Getting image, listeners(" + target.listeners.size()+")  " + describeBitmap(this.target));
                Bitmap retrieved = null;
                // Order of sources: inline data first, then a non-empty URL, then the loader.
                if (target.request.hasSource()) {
                    retrieved = AsyncImageLoader.this.loadInline(target,target.size);
                } else if (this.target.request.getUrl()!=null&&!this.target.request.getUrl().isEmpty()) {
                    String sizedKey = sizeKey(target.size);
                    String sizedFile = this.target.request.getKey(sizedKey);
                    retrieved = AsyncImageLoader.this.loadFromUrl(sizedFile,this.target.request.getUrl(),this.target.size);
                } else {
                    retrieved = AsyncImageLoader.this.loadViaLoader(target, target.size);
                }
                synchronized(this) {
                    if (retrieved != null) {
                        WeakObjectCache.getInstance().register("Bitmap (AsyncImageLoader)",retrieved);
                        target.setBitmap(retrieved);
                        // With no listeners the bitmap still stays in the entry, and a later
                        // loadImage delivers it as a ready result.
                        if (target.listeners.size() == 0) {
                            return;
                        }
                    } else {
                        logEvent("ImageRetriever.run", "FAIL-Retrieved Bitmap is null " + describeBitmap(this.target));
                        // A null result cancels the entry; the listeners are still notified below
                        // and receive showPlaceholder.
                        target.cancel();
                    }
                }
                // orphan check happens on receive
                if (AsyncImageLoader.this.isEnabled()) {
                    if (notifier == null) {
                        notifier = new BatchedImageNotifier(AsyncImageLoader.this);
                    }
                    notifier.enqueue(target);
                } else {
                    Runnable notifier = new NotifyRunnable(target);
                    AndroidApplicationProvider.getInstance().getActivityHolder().getActivity().runOnUiThread(notifier);
                }
            } catch(Throwable t) {
                // An exception cancels the entry without notifying, so listeners keep their
                // preview until they load again.
                t.printStackTrace();
                logEvent("ImageRetriever.run", "FAIL-With exception " + describeBitmap(this.target));
                target.cancel();
            }
        }

    }

    /**
     * Static, so every BatchedImageNotifier of every loader shares one lock.
     */
    public static Object batchLock = new Object();

    class NotifyRunnable implements Runnable {

        CachedBitmap cachedBitmap;

        public NotifyRunnable(CachedBitmap cachedBitmap) {
            this.cachedBitmap = cachedBitmap;
        }

        @Override
        public void run() {
            AsyncImageLoader.this.notifyListeners(cachedBitmap);
        }
    }

    /**
     * Delivers completion or showPlaceholder only to callbacks whose tag still points at this
     * image, then empties the list; later callers are served from the cached entry by loadImage.
     */
    public void notifyListeners(CachedBitmap image) {
        synchronized (this) {
            for (BitmapCallback callback : image.listeners) {
                CachedBitmap test = pendingByHolder.get(callback.getTag());
                if (test == image) {
                    pendingByHolder.remove(callback.getTag());
                    if (image.cancelled) {
                        callback.showPlaceholder();
                    } else {
                        callback.onLoadComplete(image.bitmap);
                    }
                    logEvent("notifyListener", "(success): " + describeBitmap(image));
                } else {
                    logEvent("notifyListener", "(skipped): " + describeBitmap(image));
                }
            }
            image.listeners.clear();
        }
    }

    /**
     * Detaches a reused holder from the entry it waits on; if that leaves no listeners before
     * retrieval starts, the retriever orphans the entry instead of decoding it.
     */
    public synchronized void releaseHolder(Object callbackTarget) {
        CachedBitmap inFly = pendingByHolder.get(callbackTarget);
        if (inFly != null) {
            int originalSize = inFly.listeners.size();
            inFly.removeListener(callbackTarget);
            int newSize = inFly.listeners.size();
            pendingByHolder.remove(callbackTarget);
            logEvent("releaseHolder", " Removing " + originalSize + "/" + newSize);
        }
    }

    public void setPlaceholderMode(PlaceholderMode placeholderMode) {
        this.placeholderMode = placeholderMode;
    }

    /**
     * With create false this is a pure lookup returning null on a miss. Example: the first create
     * call for a request at (64x64) stores a new Object O under "(64x64)"; later calls return that
     * same O, the memory cache key.
     */
    private Object getKeyHolder(BinaryRef imageRequest, Point size, boolean create) {
        Map<String,Object> lookup = this.pendingByRequest.get(imageRequest);
        if (lookup == null && create) {
            lookup = new HashMap<String,Object>();
            this.pendingByRequest.put(imageRequest,lookup);
        }
        Object result;
        if (lookup != null) {
            result = lookup.get(sizeKey(size));
            if (result == null && create) {
                result = new Object();
                lookup.put(sizeKey(size),result);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The disk cache is checked first under the size-qualified key; on a miss the URL is decoded,
     * from the unescaped URL when AppFileUtils.checkUrl accepts the escaped one. Every exception
     * is swallowed and yields null.
     */
    private Bitmap loadFromUrl(String imageFile,
							   String alternateUrl,
							   Point size) {
        long start = System.currentTimeMillis();
        Bitmap result = null;
        try {
            // look on disk first. If not there, proceed to remote fetch
            File diskFile = this.diskCache.fileFor(imageFile);
            if (diskFile.exists()) {
                BitmapHelper.ImageSource related = new BitmapHelper.ImageSource(diskFile);
                // here, we could submit a size hint to caching system in order to write local cache at modal level
                result = BitmapHelper.decodeImage(related,size);
                log.log("getBitmapViaURL","(" + (System.currentTimeMillis() - start) + ") Local");
            }
            if (result == null) {
                URL url = new URL(UrlUtil.escapeSpaces(alternateUrl));
                boolean isLocal = AppFileUtils.checkUrl(url);
                if (isLocal) {
                    URL bareUrl = new URL(alternateUrl); // move to some specific method...
                    result = BitmapHelper.decodeImage(new BitmapHelper.ImageSource(bareUrl),size);
                    log.log("getBitmapViaURL", "Local");
                } else {
                    result = BitmapHelper.decodeImage(new BitmapHelper.ImageSource(url),size);
                    log.log("getBitmapViaURL","(" + (System.currentTimeMillis() - start) + ") Remote");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (result == null) {
            log.log("getBitmapViaURL", "(" + (System.currentTimeMillis() - start) + ") FAIL-with-null-result");
        }
        return result;
    }

    /**
     * The requested size is ignored. The source value must be a Base64 String; anything else
     * throws inside the try and yields null.
     */
    private Bitmap loadInline(CachedBitmap cached, Point size) {
        long start = System.currentTimeMillis();
        Bitmap result = null;
        try {
            if (cached.request.hasSource()) {
                // Just decode the whole thing right now.	They can crop it later
                byte[] decoded = Base64.decode((String) cached.request.getSource().getValue(), Base64.DEFAULT);
                result = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                log.log("getBitmapViaInline","("+(System.currentTimeMillis()-start)+") Inline");
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * URL-less requests are keyed by a holder created here and URL requests by their string key,
     * matching the two lookups in findCached.
     */
    private synchronized void putMemoryCache(BinaryRef imageRequest, Point size, CachedBitmap cached) {
        if (imageRequest.getUrl() == null) {
            Object key = getKeyHolder(imageRequest,size,true);
            this.memoryCache.put(key, cached);
            AsyncImageLoader.logEvent("AsyncImageLoader.memoryCachePut", "BinaryKey:" + key);
        } else {
            String key = cacheKey(imageRequest,size);
            this.memoryCache.put(key,cached);
                AsyncImageLoader.logEvent("AsyncImageLoader.memoryCachePut", "StringKey:" + key);
        }
    }
}
