/*
 * Presents a property as text in a TextView. setValue writes the value into the view, and getValue
 * reads back whatever text the view currently shows. computeSize gives the image loader a callback
 * tagged with this presenter. When a bitmap finishes loading, that callback posts to the TextView
 * and then redisplays through the adapter set by setAdapter, through the row, or through a reload.
 */
package com.eldato.android.field;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;

import com.eldato.android.component.ComponentListener;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapCallback;

/**
 * Shows a property as (styled, linked) text in a TextView. When an annotation image of the text
 * finishes loading, the text is shown again, or in a list the hosting adapter is told to rebind.
 */
public class LinkifyTextController extends FieldPresenter implements ViewProvider {

    protected TextView textView;
    /**
     * This is set only through setAdapter. When it is present, a finished image load rebinds
     * through it instead of refreshing this presenter directly.
     */
    private BaseAdapter adapter;

    public LinkifyTextController(RecordBase dataSource, PropertyDef property, boolean editable, FieldDef actions, AsyncImageLoader settings, ComponentListener actionListener, LinearLayout linearLayout, TextView textView) {
        super(dataSource, property, editable, actions, settings, actionListener, linearLayout);
        this.textView = textView;
    }

    public TextView getTextView() {
        return this.textView;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getView2() {
        return getTextView();
    }

    @Override
    public Object getValue() {
        return getTextView().getText();
    }

    @Override
    public void setValue(Object value) {
        // A CharSequence is passed through unchanged, so any styling it carries reaches the view.
        // Null becomes empty text rather than "null", and any other object is shown as its
        // toString.
        getTextView().setText(value instanceof CharSequence ? (CharSequence) value : (value == null ? "" : value.toString()));
    }

    @Override
    protected BitmapCallback computeSize(final ListRow row, Point point) {
        return new BitmapCallback() {
            @Override
            public Object getTag() {
                return LinkifyTextController.this;
            }

            @Override
            public void onLoadComplete(Bitmap bitmap) {
                // Posting through the TextView runs the refresh on the UI thread, where adapter
                // and view changes belong, whatever thread delivers the bitmap.
                getTextView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap itself is not used here; the loaded image is picked up by
                        // redisplaying the value. The adapter wins over the row, and the row wins
                        // over a full reload. For example, a list cell that has both an adapter
                        // and a row only notifies the adapter.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else if (row != null) {
                            refreshValue(row);
                        } else {
                            reload();
                        }
                    }
                });
            }

            @Override
            public void showPlaceholder() {
            }

            @Override
            public void onPreview(Bitmap bitmap) {
            }
        };
    }
}
