/*
 * An ImageSpan that draws its drawable bottom-aligned with the line, raised by half the font
 * descent, and reports the drawable's bounds as the span's width and line height. Both draw and
 * getSize get the drawable through a weakly held cache, which is refilled from getDrawable
 * whenever it has been cleared.
 */
package com.eldato.android.component.cvTableView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CachedImageSpan extends ImageSpan {

    public CachedImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    private WeakReference<Drawable> cachedDrawable;

    /**
     * Returns the cached drawable, or calls getDrawable and caches the result weakly when there is
     * no cache or the cached drawable was collected.
     */
    private Drawable getCachedDrawable() {
        Drawable d = cachedDrawable != null ? cachedDrawable.get() : null;
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, 
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        int imgHeight = b.getBounds().bottom;
        int fontDescent = paint.getFontMetricsInt().descent;
        // bounds.bottom serves as the image height; the image's bottom edge sits half a descent
        // above the line bottom, e.g. bottom 100, height 40, descent 9 gives 100 - 40 - 4.5 =
        // 55.5, truncated to 55.
        int transY = (int)(bottom - imgHeight - fontDescent / 2d);

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // fm is null when only the width is wanted; otherwise ascent and top become minus the
        // image bottom so the line is tall enough for the image, with nothing reserved below the
        // baseline.
        if (fm != null) {
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // The span's width is the right edge of the drawable's bounds.
        return rect.right;
    }

}
