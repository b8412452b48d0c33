package com.eldato.android.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.soldario.aiCharts.ChartView;

/**
 * The CvViewPager is meant to be used in place of a ViewPager.  This is used to intercept
 * scrolling events that come from ChartView(s) or map views.
 */

public class CvViewPager extends ViewPager {

    public CvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CvViewPager(Context context) {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean canScroll = super.canScroll(v, checkV, dx, x, y);
        if ((v instanceof ChartView) || (v.getClass().getName().startsWith("maps."))) {
            canScroll = true;
        }

        return canScroll;
    }
}
