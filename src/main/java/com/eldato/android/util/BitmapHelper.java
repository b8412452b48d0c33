/*
 * Decodes, sizes, masks and saves bitmaps. decodeImage opens an ImageSource and takes one of two
 * paths. If an image service base URL is configured, the source is remote and its URL fails
 * AppFileUtils.checkUrl, a resized copy is fetched from that service. Otherwise bounds are read
 * first and a second stream is decoded with a sample size from calculateInSampleSize. applyMask
 * hands masked or bordered images to makeRoundedBitmap, which is synchronized and reuses one
 * shared MaskPaintState, so concurrent mask calls run one at a time. The service base URL is
 * resolved once and cached until clearBaseUrl.
 */
package com.eldato.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppFileUtils;
import com.eldato.android.AppPreferences;
import com.eldato.android.EldatoLog;
import com.eldato.android.activity.ImageDocumentActivity;
import com.eldato.android.util.HttpStreams.StreamResponse;

import app.core.Application2;
import app.dialog.client.BinaryRef;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utilities for rendering bitmaps.
 */
public class BitmapHelper {
    /**
     * One paint and set of rects shared by every makeRoundedBitmap call. Each call overwrites the
     * rects and radius and resets the paint at the end.
     */
    private static MaskPaintState maskState = new MaskPaintState();
    /**
     * Null means not yet resolved. After getBaseUrl runs it holds either a normalized prefix or an
     * empty string meaning no service, and both are kept until clearBaseUrl.
     */
    private static String baseUrl = null;

    /**
     * Returns the input bitmap unchanged unless a mask other than "none", a border color or a
     * nonzero border width is set. A null mask is treated as "none", so a border without a mask
     * draws a plain bordered image.
     */
    static Bitmap applyMask(Bitmap bitmap, String mask, Integer borderColor, Integer borderWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((mask != null && !mask.equals("none")) || borderColor != null || (borderWidth != null && borderWidth != 0)) {
            if (mask == null) {
                mask = "none";
            }
            if (!mask.equals("none") && !mask.equals("circle") && !mask.equals("rounded")) {
                // Any other mask value, such as a misspelling, throws instead of falling back to
                // no mask.
                throw new RuntimeException("Image Mask must be set to 'none', 'circle', or 'rounded'.");
            }
            // For a 200x100 bitmap, "circle" gives a radius of 50, "rounded" gives 25 and "none"
            // gives 0. The result is always the centered square crop, so a border-only call on
            // 200x100 returns a 100x100 image.
            int corner = mask.equals("circle") ? Math.min(width, height) / 2
                    : mask.equals("rounded") ? Math.min(width, height) / 4 : 0;
            // A missing border color or width becomes 0.
            return makeRoundedBitmap(bitmap, corner, borderColor != null ? borderColor : 0,
                    borderWidth != null ? borderWidth : 0);
        }
        return bitmap;
    }

    public static void clearBaseUrl() {
        baseUrl = null;
    }

    /**
     * Always allows scaling up, so the result fills the box on one side even for a small source.
     */
    static Point computeFitSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        return BitmapHelper.computeScaledSize(srcWidth, srcHeight, maxWidth, maxHeight, true);
    }

    /**
     * Keeps the aspect ratio by filling maxWidth first and falling back to maxHeight if the height
     * overflows. With a 400x200 source in a 100x100 box, x = 100 and y = 50. With 200x400, y would
     * be 200, so y = 100 and x = 50. When canScaleUp is false and the source already fits, its own
     * size is returned.
     */
    public static Point computeScaledSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight, boolean canScaleUp) {
        Point size = new Point();
        boolean needsResize = (maxHeight < srcHeight || maxWidth < srcWidth);
        if (!needsResize && !canScaleUp) {
            size = new Point(srcWidth, srcHeight);
        } else {
            size.x = maxWidth;
            size.y = (int) (size.x / (float) srcWidth * srcHeight);
            if (size.y > maxHeight) {
                size.y = maxHeight;
                size.x = (int) (srcWidth * (size.y / (float) srcHeight));
            }
        }
        return size;
    }

    /**
     * Fills 84 bytes in native byte order: four header bytes followed by twenty ints. The four
     * padding values are written in right, bottom, left, top order.
     */
    private static ByteBuffer buildNinePatchChunk(int left, int right, int top, int bottom) {
        // serialized nine-patch chunk: four header bytes followed by int fields
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);

        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        // write padding
        buffer.putInt(right);
        buffer.putInt(bottom);
        buffer.putInt(left);
        buffer.putInt(top);

        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);

        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);

        buffer.putInt(1);

        return buffer;
    }

    public static Point computeCropSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        return BitmapHelper.computeBestSize(srcWidth, srcHeight, maxWidth, maxHeight, false);
    }

    /**
     * Fits the source both into the box and into the box with width and height swapped, then keeps
     * the larger area; on a tie it keeps the swapped fit. For a 400x200 source with max 100x300,
     * the first fit is 100x50 (area 5000) and the swapped fit is 200x100 (area 20000), so 200x100
     * is returned. needsResize checks only the unswapped box.
     */
    public static Point computeBestSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight, boolean canScaleUp) {
        Point size;
        boolean needsResize = (maxHeight < srcHeight || maxWidth < srcWidth);
        if (!needsResize && !canScaleUp) {
            size = new Point(srcWidth, srcHeight);
        } else {
            Point option1 = computeFitSize(srcWidth, srcHeight, maxWidth, maxHeight);
            Point option2 = computeFitSize(srcWidth, srcHeight, maxHeight, maxWidth);
            if ((option1.x * option1.y) > (option2.x * option2.y)) {
                size = option1;
            } else {
                size = option2;
            }
        }
        return size;
    }

    /**
     * Uses the decoded bounds in options, so it must run after an inJustDecodeBounds pass. For
     * 4000x3000 with a 1000x1000 request, the height ratio is 3 and the width ratio is 4, so it
     * returns 3. Ratios are rounded, so an image only 1.4 times too large still gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width 
            final int heightRatio = Math.max(1, Math.round((float) height / (float) reqHeight));
            final int widthRatio = Math.max(1, Math.round((float) width / (float) reqWidth));

            // Choose the smallest ratio as inSampleSize value, this will guarantee 
            // a final image with both dimensions larger than or equal to the 
            // requested height and width. 
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    static Drawable toNinePatchDrawable(Resources res, Bitmap img, NinePatchInsets corners) {
        // left and right pass through unchanged, but top becomes the height minus corners.top and
        // bottom becomes the width minus corners.bottom. For a 100x60 image with top 10 and bottom
        // 20, the values passed are 50 and 80.
        ByteBuffer chunk = buildNinePatchChunk(corners.left, corners.right, (img.getHeight() - corners.top), (img.getWidth() - corners.bottom));
        byte[] array = chunk.array();
        return new NinePatchDrawable(res, img, array, new Rect(), null);
    }

    static Bitmap decodeImage(ImageSource source, Point size) throws IOException {
        Bitmap bitmap = null;
        StreamResponse stream1 = null;
        StreamResponse stream2 = null;
        boolean success = false;
        boolean service = false;
        long start = System.currentTimeMillis();

        try {
            stream1 = source.openStream();
            if (stream1 != null) {
                // An empty base URL means no image service, so everything is decoded locally.
                if (!getBaseUrl().isEmpty() && source.remote && !AppFileUtils.checkUrl(source.url)) {
                    bitmap = decodeRemoteImage(source, size);
                    success = true;
                    service = true;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds-only pass fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(stream1.getStream(), null, options);

                    options.inSampleSize = BitmapHelper.calculateInSampleSize(options, size.x, size.y);
                    options.inJustDecodeBounds = false;
                    // A second stream is opened because the bounds pass has already consumed the
                    // first.
                    stream2 = source.openStream();
                    if (stream2 != null) {
                        InputStream buffer = new BufferedInputStream(stream2.getStream());
                        bitmap = BitmapFactory.decodeStream(buffer, null, options);
                        buffer.close();


                        if (bitmap != null) {
                            // A density of 0 marks the bitmap as having no density, so it is not
                            // rescaled for the screen when drawn.
                            bitmap.setDensity(0);
                            success = true;
                        }
                    }
                }
            }
        } finally {
            if (stream1 != null) {
                try {
                    stream1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only URL sources are logged; file-only sources produce no log line.
        if (source.url != null) {
            EldatoLog.debug("Image decoding... Service used: " + service + " Success: " + success +
                    " Time: " + (System.currentTimeMillis() - start) + "  Size: (" + size.x + " x " + size.y + ")  Path: " + source.url);
        }

        return bitmap;
    }

    private static Bitmap decodeRemoteImage(ImageSource image, Point size) throws IOException {
        Bitmap bitmap = null;
        if (image.remote) {
            URL url;
            try {
                URI uri = image.url.toURI();
                // getBaseUrl ends in "?" or "&", so the parameters append cleanly. A 200x100 size
                // gives "w=200&h=100&src=" followed by the URL-encoded source.
                String service = (getBaseUrl() + "w=" + size.x + "&h=" + size.y + "&src=");
                service += URLEncoder.encode(uri.toString(), "UTF-8");
                url = new URL(service);
            } catch (Exception e) {
                e.printStackTrace();
                return bitmap;
            }
            StreamResponse stream = HttpStreams.openStream(url);
            try {
                bitmap = BitmapFactory.decodeStream(stream.getStream());
            } finally {
                stream.close();
            }
        }

        return bitmap;
    }

    /**
     * If the ref has a source and a view is given, the view's current drawable is handed to
     * ImageDocumentActivity through its static field and that activity is started. If the ref has
     * a source but the view is null, nothing happens. If the ref has no source, its URL is opened
     * as an image.
     */
    public static void showDocumentImage(BinaryRef binaryRef, ImageView imageView) {
        if ( null != binaryRef && binaryRef.hasSource() ) {

            if ( null != imageView) {
                Activity activity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();

                Intent intent = new Intent(activity, ImageDocumentActivity.intentClass());
                intent.putExtra("DownloadAndDisplayActivity.doc_drawable", true);
                ImageDocumentActivity.pendingDrawable = imageView.getDrawable();

                activity.startActivity(intent);
            }

        } else if ( null != binaryRef ) {
            AndroidApplicationProvider.getInstance().openUrl(binaryRef.getUrl(), "image");
        }
    }

    public static void clearImage(ImageView view) {
        if (view != null) {
            view.setBackgroundDrawable(null);
            view.setImageDrawable(null);
        }
    }

    /**
     * Any existing file is deleted first. Write errors are printed, not thrown, so callers cannot
     * tell a failed save from a good one.
     */
    public static void saveJpeg(Bitmap bitmap, String filename) {
        FileOutputStream out = null;
        AppFileUtils.deleteFile(new File(filename));
        try {
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private static synchronized Bitmap makeRoundedBitmap(Bitmap source, int corner, int borderColor, int borderWidth) {

        // The output is a square the size of the shorter side. A 300x200 source gives 200x200,
        // with srcRect (50, 0, 250, 200) selecting the centered square.
        int width = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Reset the srcRect and dstRect to reuse; the source is cropped to a centered square
        maskState.srcRect.set((source.getWidth() - width) / 2, (source.getHeight() - width) / 2,
                (source.getWidth() + width) / 2, (source.getHeight() + width) / 2);
        maskState.dstRect.set(0, 0, width, width);
        maskState.bounds.set(0, 0, width, width);
        maskState.cornerRadius = corner;

        maskState.paint.setAntiAlias(true);
        // Clearing to transparent leaves the area outside the rounded rect transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        maskState.paint.setColor(maskState.color);

        // Fill rect
        maskState.paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(maskState.bounds, maskState.cornerRadius, maskState.cornerRadius, maskState.paint);

        // Mask in content
        maskState.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, maskState.srcRect, maskState.dstRect, maskState.paint);

        // Stroke rect
        maskState.paint.setColor(borderColor);
        maskState.paint.setStyle(Paint.Style.STROKE);
        maskState.paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(maskState.bounds, maskState.cornerRadius, maskState.cornerRadius, maskState.paint);
        // Resetting clears the xfermode, style and stroke so the next call starts from a plain
        // paint; anti-aliasing is set again at the start of each call.
        maskState.paint.reset();

        return output;
    }

    /**
     * Reads the preference URL first and falls back to the application's URL, with null becoming
     * empty. A URL without "?" gets a "/" if needed and then "?", so "host/resize" becomes
     * "host/resize/?". A URL with a query gets a trailing "&", so "host/r?k=1" becomes
     * "host/r?k=1&".
     */
    private static String getBaseUrl() {
        if (baseUrl == null) {
            String url;
            url = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityContext()).getImageServiceUrl();
            if (url.isEmpty()) {
                url = Application2.getInstance().getImageServiceUrl();
                if (url == null) {
                    url = "";
                }
            }

            if (!url.isEmpty()) {
                if (!url.contains("?")) {
                    if (!url.endsWith("/")) {
                        url += "/";
                    }
                    url += "?";
                } else if (!url.endsWith("&")) {
                    url += "&";
                }
            }

            baseUrl = url;
        }

        return baseUrl;
    }

    public static int scaleValue(int dimension, int newDimension, int value) {
        // Scales proportionally and truncates. With dimension 200, newDimension 100 and value 50,
        // the result is 25.
        return (int) (((float) newDimension / dimension) * value);
    }

    /**
     * Built from either a file or a URL; only the URL constructor sets remote.
     */
    static class ImageSource {
        URL url;
        boolean remote;
        File file;

        ImageSource(File file) {
            this.file = file;
        }

        ImageSource(URL url) {
            this.url = url;
            this.remote = true;
        }

        StreamResponse openStream() throws IOException {
            URL urlPath = this.url;
            // An existing file takes precedence over the URL and is read through a "file:" URL. A
            // missing file falls back to whatever URL is set.
            if (this.file != null && this.file.exists()) {
                urlPath = new URL("file:" + file.getAbsolutePath());
            }
            StreamResponse stream = HttpStreams.openStream(urlPath);

            return stream;
        }
    }

    public static class NinePatchInsets {
        int left, top, right, bottom;

        /**
         * Arguments are taken in left, bottom, top, right order, so callers must pass them in that
         * order.
         */
        public NinePatchInsets(int left, int bottom, int top, int right) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private static class MaskPaintState {
        public Paint paint = new Paint();
        /**
         * An opaque fill used only as mask coverage in makeRoundedBitmap.
         */
        public int color = 0xff424242;
        Rect srcRect = new Rect(0, 0, 0, 0);
        Rect dstRect = new Rect(0, 0, 0, 0);
        RectF bounds = new RectF(srcRect);
        float cornerRadius = 0;
    }
}
