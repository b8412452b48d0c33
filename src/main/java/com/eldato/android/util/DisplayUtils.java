/*
 * Converts between px, dp and sp using the application context's display metrics, and builds a
 * focus-aware rounded background for text views. The context, density and scaled density are
 * looked up once and kept in static fields, so later metric changes are not seen. The placeholder
 * setters do nothing.
 */
package com.eldato.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;

/**
 * Simple class to deal with dpi conversions and such.
 */
public class DisplayUtils {
    private static Context appContext = null;
    private static Float density = null;
    private static Float scaledDensity = null;
    private static String normalBorderColor = "#D6D6D6";
    private static String focusBorderColor = "#F7BB4E";

    public static void applyRoundedBackground(TextView view, int backgroundColor) {
        StateListDrawable drawable = createButtonBackground(backgroundColor);
        UiUtil.setBackgroundKeepPadding(view, drawable);
    }

    private static Float getDensity() {
        if (density == null) {
            density = getContext().getResources().getDisplayMetrics().density;
        }

        return density;
    }

    /**
     * Casting truncates: at density 2.0, pxToDp(5) is 2, and at 1.5, dpToPx(3) is 4.
     */
    public static int pxToDp(int px) {
        return (int) (px / getDensity());
    }

    public static Float spToPx(int sp) {
        return (getScaledDensity() * sp);
    }

    public static int dpToPx(int dp) {
        return (int) (dp * getDensity());
    }

    public static void setPlaceholderSize(int dimension) {
    }

    public static void setPlaceholderPadding(int dimension) {
    }

    public static void setPlaceholderHeight(int dimension) {
    }

    private static Float getScaledDensity() {
        if (scaledDensity == null) {
            scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        }

        return scaledDensity;
    }

    private static Context getContext() {
        if (DisplayUtils.appContext == null) {
            // The first call needs AndroidApplicationProvider to already hold an activity context.
            DisplayUtils.appContext = AndroidApplicationProvider.getInstance().getActivityContext().getApplicationContext();
        }

        return DisplayUtils.appContext;
    }

    private static StateListDrawable createButtonBackground(int bgColor) {

        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable backgroundNormal = new GradientDrawable();
        backgroundNormal.setColor(bgColor);
        // Both states use a 2 dp stroke and a 2 dp corner radius and differ only in border color.
        backgroundNormal.setStroke(dpToPx(2), Color.parseColor(normalBorderColor));
        backgroundNormal.setCornerRadius(dpToPx(2));

        GradientDrawable backgroundFocus = new GradientDrawable();
        backgroundFocus.setColor(bgColor);
        backgroundFocus.setStroke(dpToPx(2), Color.parseColor(focusBorderColor));
        backgroundFocus.setCornerRadius(dpToPx(2));

        // StateListDrawable uses the first matching entry, so the focused state must be added
        // before the empty catch-all state.
        drawable.addState(new int[]{android.R.attr.state_focused}, backgroundFocus);
        drawable.addState(new int[]{}, backgroundNormal);

        return drawable;
    }
}
