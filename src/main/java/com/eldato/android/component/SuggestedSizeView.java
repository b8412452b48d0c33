/*
 * An invisible placeholder view that measures to its suggested minimum size within what the
 * parent's measure spec allows. Being invisible rather than gone, it still takes up layout space.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class SuggestedSizeView extends View {

    public SuggestedSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only VISIBLE is switched to INVISIBLE; a GONE set through attributes is kept.
        if (getVisibility() == VISIBLE){
            setVisibility(INVISIBLE);
        }
    }

    public SuggestedSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedSizeView(Context context) {
        this (context, null);
    }

    /**
     * UNSPECIFIED and any unknown mode take the suggested size, EXACTLY takes the spec size, and
     * AT_MOST takes the smaller of the two. For example, a minimum of 50 under AT_MOST 30 gives
     * 30.
     */
    private static int resolveSpec(int parent, int child){
        int specMode = MeasureSpec.getMode(child);
        int specSize = MeasureSpec.getSize(child);
        int size;
        switch (specMode){
            default:
            case MeasureSpec.UNSPECIFIED:
                size = parent;
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(parent, specSize);
        }
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override protected void onMeasure(int originX, int originY) {
        int x = resolveSpec(getSuggestedMinimumWidth(),originX);
        int y = resolveSpec(getSuggestedMinimumHeight(), originY);
        setMeasuredDimension(x,y);
    }

}
