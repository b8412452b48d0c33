/*
 * Container that, after each layout pass, gives every child an equal share of its width at the
 * child's measured height.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListRegion extends LinearLayout {
    public ListRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRegion(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int childCount = getChildCount();
        if (childCount > 0) {
            int width = getWidth();
            // Integer division drops the remainder: 100 px over 3 children gives 33 px each,
            // leaving 1 px unused.
            int splitWidth = width / childCount;

            for (int i=0; i<childCount; i++) {
                // Every child must be a TextView, or this cast throws ClassCastException.
                TextView child = (TextView) this.getChildAt(i);
                LayoutParams params = new LayoutParams(splitWidth, child.getMeasuredHeight());
                // Set only when the size changes, as setting them asks for another layout pass.
                if (child.getLayoutParams().width != params.width || child.getLayoutParams().height != params.height)
                    child.setLayoutParams(params);
            }
        }
    }
}
