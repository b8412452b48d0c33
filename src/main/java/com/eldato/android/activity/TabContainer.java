package com.eldato.android.activity;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

/**
 * An activity showing tabs, styled by ActivityController.applyTabLayoutStyle.
 */
public interface TabContainer {

    TabLayout getTabLayout();

    ViewGroup getTabContent();
}
