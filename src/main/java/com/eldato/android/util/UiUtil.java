/*
 * Static UI helpers: a global debounce for user actions, icon size and margin by device form
 * factor, a main-thread check, and background replacement that keeps view padding on older Android
 * versions.
 */
package com.eldato.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoLog;

public class UiUtil {

    /**
     * Shared by every caller and starting at 0, so the first call passes and one accepted action
     * blocks all others for the window.
     */
    private static long lastActionTime;

    // Allows at most one action per 1500 ms.
    public static boolean isAllowed() {
        // The check is strictly greater, so a call exactly 1500 ms after the last accepted one is
        // rejected. For example, last at 10000 and now 11500 gives false. Rejected calls do not
        // reset the timer.
        boolean res = System.currentTimeMillis() - lastActionTime > 1500;

        if (res) {
            lastActionTime = System.currentTimeMillis();
        } else {
            EldatoLog.debug("UiUtil.isAllowed() - REJECTED");
        }


        return res;
    }

    /**
     * Returns the icon side in x and the margin in y, both converted from dp to px. A small form
     * factor, or one neither medium nor large, keeps 45 and 5 dp.
     */
    public static Point getIconSize(Context context) {
        int dimenDp = 45;
        int marginDp = 5;
        if (!AndroidApplicationProvider.getInstance().isSmallFormFactor(context)) {
            if (AndroidApplicationProvider.getInstance().isMediumFormFactor(context)) {
                dimenDp = 55;
                marginDp = 10;
            } else if (AndroidApplicationProvider.getInstance().isLargeFormFactor(context)) {
                dimenDp = 65;
                marginDp = 15;
            }
        }
        int dimenPx = DisplayUtils.dpToPx(dimenDp);
        int marginPx = DisplayUtils.dpToPx(marginDp);
        return new Point(dimenPx, marginPx);
    }

    public static void applyLayoutSize(FrameLayout.LayoutParams lp, Context context) {
        Point iconSize = UiUtil.getIconSize(context);
        lp.width = iconSize.x;
        // Icons are square, so both sides use x.
        lp.height = iconSize.x;
        lp.topMargin = lp.leftMargin = iconSize.y;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    // Sets the background drawable from `background` but keeps padding state intact.
    @SuppressLint("NewApi")
    static public void setBackgroundKeepPadding(View view, Drawable background) {
        // Save the paddings before setting the drawable.
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;

        // Padding is saved and restored only before Lollipop, where a background drawable's own
        // padding can replace the view's.
        if (!AndroidApplicationProvider.getInstance().isLollipopOrLater()) {
            paddingTop = view.getPaddingTop();
            paddingLeft = view.getPaddingLeft();
            paddingRight = view.getPaddingRight();
            paddingBottom = view.getPaddingBottom();
        }

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable, and
        // the lint annotation covers that branch.
        if (AndroidApplicationProvider.getInstance().isJellyBeanOrLater()) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }

        // Restore the paddings.
        if (!AndroidApplicationProvider.getInstance().isLollipopOrLater()) {
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
}
