/*
 * Reports its current bounds as its intrinsic size, so a flat color set up with setBounds is
 * measured at that width and height.
 */
package com.eldato.android.component;

import android.graphics.drawable.ColorDrawable;

public class BoundsColorDrawable extends ColorDrawable {

    public BoundsColorDrawable( int color ) {
        super();
        this.setColor(color);
    }

    @Override public int getIntrinsicHeight(){
        int height = super.getIntrinsicHeight();
        return getBounds() != null ? getBounds().bottom - getBounds().top : height;
    }

    @Override public int getIntrinsicWidth(){
        int height = super.getIntrinsicHeight();
        return getBounds() != null ? getBounds().right - getBounds().left : height;
    }
}
