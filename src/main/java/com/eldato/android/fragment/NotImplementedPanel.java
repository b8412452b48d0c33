/*
 * Shows a fixed placeholder layout for a panel with no content. It supplies no subtitle and no
 * menu entries, and it ignores data events. The inflated view is kept across view recreations and
 * is detached from its old parent before it is returned.
 */
package com.eldato.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldato.android.resources.LayoutResources;

public class NotImplementedPanel extends BaseFragment {
    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void updateMenu(MenuHost.MenuEvent menuEvent) {

    }

    @Override
    public void onDataChanged(String s) {

    }

    @Override
    public void onDataRefreshed(String s) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(contentView != null) {
            if(contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(LayoutResources.panel_not_implemented, container, false);
            contentView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
        return contentView;
    }
}
