/*
 * A horizontal header row holding a menu button and a bold section title, both hidden until set.
 * setMenuHost must be called before the button can be clicked, because only that call shows it,
 * and the click goes to the host's showMenuNotImplemented.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.fragment.BaseFragment;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.util.DisplayUtils;
import com.eldato.gml.GlobalGML;

public class TitleMenuBar extends LinearLayout {

    private BaseFragment menuHost;
    private ImageButton menuButton;
    private TextView titleView;

    public TitleMenuBar(Context context) {
        super (context);
        buildViews(context);
    }

    /**
     * Set the owner fragment that implements the
     * menu action and also shows the menu button.
     */
    public void setMenuHost(BaseFragment fragment) {
        menuHost = fragment;
        menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Apply a section title; blank titles are ignored.
     */
    public void setTitle(String title) {
        // A null or blank title leaves the previous text and visibility unchanged.
        if (title != null && title.trim().length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void buildViews(Context context) {
        // orientation
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // menu button
        menuButton = new ImageButton(context);
        // Removing the background leaves only the icon visible, with no button frame.
        menuButton.setBackgroundDrawable(null);
        menuButton.setImageResource(DrawableRes.ic_menu_menu_20);
        menuButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                menuHost.showMenuNotImplemented();
            }
        });
        menuButton.setVisibility(View.GONE);
        // button height
        int size = DisplayUtils.dpToPx(30);
        // The button has a fixed 30dp height, and its width wraps the icon.
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size);
        addView(menuButton,buttonLayout);
        // title
        titleView = new TextView(context);
        titleView.setTextAppearance( context, android.R.style.TextAppearance_Large);
        // Set after the text appearance so it overrides that style's color; the bold typeface is
        // applied the same way.
        titleView.setTextColor(GlobalGML.getSectionTitleTextColor());
        titleView.setTypeface(null,Typeface.BOLD);
        titleView.setVisibility(View.GONE);
        addView(titleView);
    }
}
