package com.eldato.android.util;

import app.core.base.data.model.EditorContext;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.BinaryRef;
import app.dialog.client.DialogHandle;
import app.dialog.client.PropertyDef;

/**
 * A wrapper around an image request rather than a direct callback through the binary:
 * the BinaryRef to load, a runnable that streams the binary when needed, the callback
 * and the normalized target sizes.
 */
public class ImageRequest {
    /**
     * Holds everything one load needs: the target ref, an optional streaming runnable, the
     * callback and at least two sizes.
     */
    public final AsyncImageLoader loader;
    public final BinaryRef binaryRef;
    public final Runnable runnable;
    public final BitmapCallback callback;
    public final Integer[] sizes;
    public final String name;

    public ImageRequest(AsyncImageLoader loader, String url, BitmapCallback callback, Integer[] sizes) {
        this.loader = loader;
        this.binaryRef = new BinaryRef(url);
        this.name = null;
        // URL requests have no runnable, so a load needs a path or inline data.
        this.runnable = null;
        this.callback = callback;
        this.sizes = normalizeSizes(sizes);
    }

    /**
     * @param value a url string or BinaryRef
     * @param property the property the value belongs to
     * @return a BinaryRef for the provided value, or null
     */
    private BinaryRef toBinaryRef(Object value,PropertyDef property) {
        if (value instanceof String) {
            String str = (String) value;
            if (!str.isEmpty()) {
                // Strings become refs only when the property is a URL type; other strings yield
                // null.
                if (property != null && property.matchesDataDictionaryKey(FieldTypes.URL_TYPE)) {
                    return new BinaryRef(str);
                }
            }
        }
        return value instanceof BinaryRef ? (BinaryRef) value : null;
    }

    private Runnable createRunnable(final DialogHandle handle) {
        return createRunnable(handle, null);
    }

    /**
     *
     * @param handle dialog handle
     * @param virtualId row id, or null
     * @return runnable for the request
     */
    private Runnable createRunnable(final DialogHandle handle,final String virtualId) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are logged only; the loader then finds no file and returns null.
                    LargeBinaryPresenter.streamBinaryToFile(handle,binaryRef,name,virtualId);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public ImageRequest(AsyncImageLoader loader, EditorContext editorContext, PropertyDef propertyDef, BitmapCallback callback, Integer[] sizes) {
        this.loader = loader;
        this.binaryRef = toBinaryRef(editorContext,propertyDef);
        this.name = propertyDef.getName();
        this.runnable = createRunnable(editorContext.getSource());
        this.callback = callback;
        this.sizes = normalizeSizes(sizes);
    }

    private BinaryRef toBinaryRef(EditorContext editorContext,PropertyDef propertyDef) {
        // A pending edit wins over the stored record value; a null edit falls back to the record.
        Object editable = editorContext.isEdited(propertyDef.getName()) ?
                editorContext.getEdits().getValue(propertyDef.getName()) : null;
        Object bareRecord = editable == null ? editorContext.getRecord().getValue(propertyDef.getName()) : editable;

        return toBinaryRef(bareRecord,propertyDef);
    }

    private BinaryRef toBinaryRef(ListRow listRow,PropertyDef propertyDef) {
        Object bareValue = listRow.getValue(propertyDef.getName());
        return toBinaryRef(bareValue,propertyDef);
    }

    /**
     *
     * @param use requested sizes, may be null or empty
     * @return a non null array with at least two sizes
     */
    private Integer[] normalizeSizes(Integer[] use) {
        // Default is 100 dp in pixels; a single size is used for both width and height.
        Integer size = DisplayUtils.dpToPx(100);
        // reasonable fallback...
        if (use == null || use.length == 0) {
            use = new Integer[]{size, size};
        } else {
            // Arrays longer than two are returned as they are.
            if (use.length == 1) {
                use = new Integer[]{use[0], use[0]};
            }
        }
        return use;
    }

    public ImageRequest(AsyncImageLoader loader, RecordListContext recordListContext, ListRow listRow, PropertyDef propertyDef, BitmapCallback callback, Integer[] sizes) {
        this.loader = loader;
        this.name = propertyDef.getName();
        this.binaryRef = toBinaryRef(listRow,propertyDef);
        this.callback = callback;
        this.runnable = createRunnable(recordListContext.getSource(),listRow.getRowId());
        this.sizes = normalizeSizes(sizes);
    }
}
