/*
 * Turns bitmap load callbacks into a refresh of list content. A preview marks the target pending,
 * and the next completion refreshes the adapter, or else the owner's row, or else reloads the
 * whole owner. The bitmaps passed in are never used here.
 */
package com.eldato.android.util;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import app.core.base.data.model.ListRow;

import com.eldato.android.field.FieldPresenter;

/**
 * The target of an asynchronous load for an Android {@link android.widget.Adapter}.
 * <p/>
 * Bitmaps are displayed by refreshing the adapter or the owning presenter.
 */
public class AdapterImageTarget implements BitmapCallback {
    private BaseAdapter adapter;
    private FieldPresenter owner;
    private ListRow row;
    private Object tag;
    /**
     * Set only by onPreview and cleared by the first onLoadComplete. A completion with no earlier
     * preview refreshes nothing, and several completions after one preview refresh only once.
     */
    private boolean pending;

    public AdapterImageTarget(FieldPresenter owner, ListRow row, Object tag, BaseAdapter adapter) {
        this.owner = owner;
        this.row = row;
        this.tag = tag;
        this.adapter = adapter;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void onPreview(Bitmap bitmap) {
        pending = true;
    }

    @Override
    public void onLoadComplete(Bitmap bitmap) {
        if (pending) {
            pending = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else if (row != null) {
                owner.refreshValue(row);
            } else {
                owner.reload();
            }
        }
    }

    @Override
    public void showPlaceholder() {
    }
}
