package com.eldato.android.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.core.base.data.model.StyleAttributes;
import com.eldato.android.util.DisplayUtils;

/**
 * A specialized <code>ImageView</code> that optionally uses
 * a placeholder <code>Drawable</code> and caches its size
 * based on a view id.
 */
public class PlaceholderImageView extends android.support.v7.widget.AppCompatImageView {

    private boolean markedAsRes;
    private PlaceholderCache placeholderCache;

    public PlaceholderImageView(Context context) {
        super (context);
    }

    public boolean isMarkedAsRes() {
        return markedAsRes;
    }

    /**
     * Apply a placeholder <code>Drawable</code> based on a previously
     * stored height and width, or fall back to a size taken from the
     * layout params and a 100dp default.
     */
    public void applyPlaceholder() {
        Drawable placeholder =  placeholderCache != null ?
                                placeholderCache.fetch(getId()) : null;
        // A cached placeholder keeps the last image's size so layout does not jump while the image
        // reloads.
        if (placeholder != null) {
            super.setImageDrawable(placeholder);
        } else {
            // default placeholder size is 100dp
            int defaultSize = DisplayUtils.dpToPx(100);

            int uniformHeight = defaultSize;
            // A positive height overrides a positive width; the placeholder is then sized that by
            // the 100dp default.
            if (getLayoutParams() != null) {
                if (getLayoutParams().width > 0) {
                    uniformHeight = getLayoutParams().width;
                }
                if (getLayoutParams().height > 0) {
                    uniformHeight = getLayoutParams().height;
                }
            }
            super.setImageDrawable(PlaceholderCache.createPlaceholder(uniformHeight,defaultSize));
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    public PlaceholderCache getPlaceholderCache() {
        return placeholderCache;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a fixed width and wrap-content height, the height follows the drawable's aspect
        // ratio.
        if(getLayoutParams().width > 0 && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0)
        {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a 300px width and an 800x400 drawable give a height of 150.
            int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The size is recorded for every non-null drawable, placeholders included, so views
        // sharing an id share one entry.
        super.setImageDrawable(drawable);
        // store this drawable's size for later re-use
        // by the cache
        if (drawable != null && placeholderCache != null) {
            placeholderCache.store(getId(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public void setIsMarkedAsRes(boolean bool) {
        markedAsRes=bool;
    }

    public void setPlaceholderCache(PlaceholderCache source) {
        placeholderCache = source;
    }

    /**
     * Utility class to store the sizes of images via the ImageView id.
     */
    public static class PlaceholderCache {

        /**
         * Keyed by view id; a later store for the same id replaces the earlier entry.
         */
        private SparseArray<Drawable> drawables = new SparseArray<Drawable>();

        public static Drawable createPlaceholder(int width, int height) {
            Drawable cd = new BoundsColorDrawable(StyleAttributes.colorFromHex("#e0e0e0"));
            cd.setBounds(0,0,width,height);
            return cd;
        }

        public void store(Integer imageViewId, int width, int height) {
            Drawable drawable = createPlaceholder(width, height);
            drawables.put(imageViewId, drawable);
        }

        /**
         * Returns null when nothing was stored for the id.
         */
        public Drawable fetch(Integer imageViewId) {
            return drawables.get(imageViewId);
        }
    }
}
