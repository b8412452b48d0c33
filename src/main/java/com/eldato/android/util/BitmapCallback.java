package com.eldato.android.util;

import android.graphics.Bitmap;

/**
 * The API for callbacks when loading a {@link Bitmap}.
 */
public interface BitmapCallback {

    /**
     * The identifying tag for a loaded bitmap.
     */
    Object getTag();

    /**
     * Called when a {@link Bitmap} has been loaded.
     * @param bitmap the loaded {@link Bitmap}
     */
    void onLoadComplete(Bitmap bitmap);

    /**
     * Called when a placeholder should be shown.
     */
    void showPlaceholder();

    /**
     * Called when a preview of a {@link Bitmap} is available.
     * @param bitmap the preview {@link Bitmap}
     */
    void onPreview(Bitmap bitmap);
}
