/*
 * A HorizontalScrollView that copies its scroll position to linked views and can be locked so that
 * it ignores touches. Exceptions thrown by the platform's touch handling are logged and swallowed,
 * and the event is then reported as unhandled.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldato.android.EldatoLog;

import java.util.ArrayList;

public class LinkedHorizontalScrollView extends HorizontalScrollView {

    /**
     * Cleared while applying a scroll received from a linked view, so that scroll is not sent back
     * out, which would loop between views linked to each other.
     */
    private boolean propagating = true;

    private ArrayList<LinkedHorizontalScrollView> linkedViews = new ArrayList<LinkedHorizontalScrollView>();
    /**
     * 100 means unlocked; any other value, such as the -1 set by lockScrolling, makes both touch
     * handlers return false without scrolling.
     */
    private int scrollLockState = 100;

    public void lockScrolling() {
        scrollLockState = -1;
    }

    public void unlockScrolling() {
        scrollLockState = 100;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollLockState != 100) {
            return false;
        }

        try {
            return super.onInterceptTouchEvent(ev);
        }
        catch (Exception e) {
            EldatoLog.debug(String.format("Android OS failure, caught and ignored: %s", e.getMessage()));
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (propagating) {
            for (int i = 0; i < linkedViews.size(); i++) {
                // Each linked view moves to the same offsets without notifying its own links, so
                // propagation goes only one hop.
                linkedViews.get(i).syncScroll(l, t);
            }
        }
    }

    public LinkedHorizontalScrollView(Context context) {
        super(context);
    }

    public LinkedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLockState != 100) {
            return false;
        }

        try {
            return super.onTouchEvent(ev);
        }
        catch (Exception e) {
            EldatoLog.debug(String.format("Android OS failure, caught and ignored: %s", e.getMessage()));
        }
        return false;
    }

    public void addLinkedView(LinkedHorizontalScrollView scrollView) {
        linkedViews.add(scrollView);
    }

    /**
     * scrollTo calls onScrollChanged synchronously, so the flag is still cleared during that
     * callback.
     */
    public void syncScroll(int scrollX, int scrollY) {
        propagating = false;
        scrollTo(scrollX, scrollY);
        propagating = true;
    }

}
