package com.eldato.android.util;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Used by ListAdapters to trigger updates for target images once they finish loading
 * after a preview was shown.
 */
public class AdapterImageCallback implements BitmapCallback {

    private BaseAdapter adapter;
    private Object tag;
    /**
     * Set once a preview arrives; only then does completion refresh the adapter.
     */
    private boolean pending;

    public AdapterImageCallback(BaseAdapter adapter, TextView view) {
        this.adapter = adapter;
        this.tag = view;
    }

    @Override
    public void showPlaceholder() {
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void onPreview(Bitmap preview) {
        pending = true;
    }

    @Override
    public void onLoadComplete(Bitmap image) {
        // A load that completes with no preview shown triggers no adapter refresh.
        if (pending) {
            adapter.notifyDataSetChanged();
        }
    }
}
