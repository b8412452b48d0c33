/*
 * Lays out a list of child panel fragments inside one or two LinearLayout rows or columns, driven
 * by a layout-type string looked up in static tables. setPanels must supply the panels and layout
 * type before onCreateView runs. onCreateView builds the outer container, a primary row, and an
 * overflow row only when there are more panels than the primary count, with optional gutter views
 * between them. addPanelViews then wraps each panel in a framed LinearLayout and adds all of them
 * in a single child-fragment transaction. Data change and refresh notifications are passed on to
 * every panel, and an already built content view is reused when the view is created again.
 */
package com.eldato.android.fragment;

import android.support.v4.app.FragmentTransaction;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldato.android.IdFactory;
import com.eldato.android.component.SuggestedSizeView;
import com.eldato.android.component.TitleMenuBar;
import com.eldato.android.util.DisplayUtils;
import com.eldato.gml.GlobalGML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelGroup extends BaseFragment {

    private LinearLayout primaryRow;
    private LinearLayout overflowRow;
    /**
     * Set only by setPanels. onCreateView and the data callbacks read it without a null check, so
     * it must be set before they run.
     */
    private List<BaseFragment> panels;
    private String layoutType;
    /**
     * Worked out in onCreateView: gutters appear when panel borders are on or when panels spill
     * into the overflow row.
     */
    private boolean showGutters;
    private static Map<String, Integer> primaryPanelCounts = new HashMap<String, Integer>(); // How many panels to put on first row.
    private static Map<String, Integer> overflowPanelCounts = new HashMap<String, Integer>(); // How many panels to put in first column.
    private static Map<String, Integer> panelCountsByLayout = new HashMap<String, Integer>(); // Default number of panels for each layout.

    static {
        // Layouts with panels in rows.
        primaryPanelCounts.put("TOP_DOWN",1);
        primaryPanelCounts.put("TABS",1);
        primaryPanelCounts.put("FLOWING",1);
        primaryPanelCounts.put("H(2,V(*))",2);
        primaryPanelCounts.put("FLOWING_TOP_DOWN",1);
        primaryPanelCounts.put("FOUR_BOX_SQUARE",2);
        primaryPanelCounts.put("THREE_ONE_OVER", 1);
        primaryPanelCounts.put("THREE_ONE_UNDER", 1);
        
        // Layouts with panels in columns.
        overflowPanelCounts.put("H(*)", 2);
        // Layout types that appear only in overflowPanelCounts are treated as column layouts by
        // configureRow and applyOrientation.
        overflowPanelCounts.put("THREE_ONE_LEFT", 1);
        overflowPanelCounts.put("THREE_ONE_RIGHT", 2);
        
        // Default panel counts.
        panelCountsByLayout.put("TOP_DOWN", 2);
        panelCountsByLayout.put("FLOWING", 2);
        panelCountsByLayout.put("H(2,V(*))", 3);
        panelCountsByLayout.put("FLOWING_TOP_DOWN", 2);
        panelCountsByLayout.put("FOUR_BOX_SQUARE", 4);
        panelCountsByLayout.put("THREE_ONE_OVER", 3);
        panelCountsByLayout.put("THREE_ONE_UNDER", 3);
        panelCountsByLayout.put("H(*)", 2);
        panelCountsByLayout.put("THREE_ONE_LEFT", 3);
        panelCountsByLayout.put("THREE_ONE_RIGHT", 3);
        panelCountsByLayout.put("TABS", 1);
    }

    /**
     * Uses the row-layout count if the type has one, else the column-layout count, in both cases
     * capped at the number of panels, and falls back to 1. For example, FOUR_BOX_SQUARE with 4
     * panels gives min(4, 2) = 2 in the first row and 2 in the overflow row. TABS with 3 panels
     * gives 1, and the other 2 go to the overflow row.
     */
    private int primaryPanelCount() {
        return primaryPanelCounts.get(layoutType) != null ? Math.min(panels.size(), primaryPanelCounts.get(layoutType)) :
               overflowPanelCounts.get(layoutType) != null ? Math.min(panels.size(), overflowPanelCounts.get(layoutType)) : 1;
    }
    
    private View newGutterView() {
        return new SuggestedSizeView(getActivity());
    }
    
    private LinearLayout.LayoutParams gutterLayoutParams() {
        int size = DisplayUtils.dpToPx(8);
        return new LinearLayout.LayoutParams(size,size);
    }
    
    /**
     * For row layouts, and when no type is set, each row is horizontal and its height comes from
     * its weight. For column layouts, each is a vertical column whose width comes from its weight.
     * Either way, the rows or columns share the container equally at weight 1.
     */
    private LinearLayout.LayoutParams configureRow(LinearLayout row) {
        LinearLayout.LayoutParams lp;
        int orientation;
        if (layoutType == null || primaryPanelCounts.get(layoutType) != null) {
            orientation = LinearLayout.HORIZONTAL;
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        }
        else {
            orientation = LinearLayout.VERTICAL;
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        row.setOrientation(orientation);
        return lp;
    }
    
    /**
     * Unknown layout types, including null, get 2 panels by default.
     */
    public static int defaultPanelCount(String layoutType) {
        Integer count = panelCountsByLayout.get(layoutType);
        if (count == null) {
            count = 2;
        }
        return count;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateMenu(MenuHost.MenuEvent event) {
        // No-op.
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onDataChanged(String resourceUri) {
        // Inactive groups skip forwarding; otherwise each panel receives the same resource URI.
        if (isInactive()) {
            return;
        }
        
        // Pass on to child panels.
        int count = panels.size();
        for (int i = 0; i < count; i++) {
            android.support.v4.app.Fragment f = panels.get(i);
            if (f instanceof BaseFragment) {
                ((BaseFragment)f).onDataChanged(resourceUri);
            }
        }
    }

    @Override
    public void onDataRefreshed(String resourceUri) {
        if (isInactive()) {
            return;
        }
        
        // Pass on to child panels.
        int count = panels.size();
        for (int i = 0; i < count; i++) {
            android.support.v4.app.Fragment f = panels.get(i);
            if (f instanceof BaseFragment) {
                ((BaseFragment)f).onDataRefreshed(resourceUri);
            }
        }
    }

    /**
     * This is the opposite orientation to configureRow: row layouts stack their rows vertically,
     * while column layouts place their columns side by side.
     */
    private LinearLayout.LayoutParams applyOrientation(LinearLayout ll) {
        int orientation;
        if (layoutType == null || primaryPanelCounts.get(layoutType) != null) {
            orientation = LinearLayout.VERTICAL;
        }
        else {
            orientation = LinearLayout.HORIZONTAL;
        }
        ll.setOrientation(orientation);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return lp;
    }
    
    /**
     * Receive panel fragments that constitute this view.
     */
    public void setPanels(List<BaseFragment> panels, String layoutType) {
        this.panels = panels;
        this.layoutType = layoutType;
    }
    
    /**
     * Does nothing when showGutters is false, so every gutter call site depends on onCreateView
     * having set it first.
     */
    private void addGutter(LinearLayout ll) {
        if (!showGutters) {
            return;
        }
        ll.addView(newGutterView(), gutterLayoutParams());
    }
    
    private void addPanelViews(LayoutInflater inflater) {
        // Every panel is added in one transaction, committed at the end. A panel that is already
        // added is removed earlier in the same transaction, so it can be placed into its new
        // container.
        FragmentTransaction ftAdd = getChildFragmentManager().beginTransaction();
        addGutter(primaryRow);
        if (overflowRow != null) {
            addGutter(overflowRow);
        }
        int i = 0;
        for (BaseFragment panel : panels) {
            if (panel.isAdded()) {
                ftAdd.remove(panel);
            }
            LinearLayout ll = new LinearLayout(getActivity());
            if (GlobalGML.getShowPanelBorder()) {
                int padding = DisplayUtils.dpToPx(10);
                ll.setPadding(padding, padding, padding, padding);
            }
            
            // Build the panel view chrome.
            GradientDrawable grad = GlobalGML.buildGradientDrawable(GlobalGML.getPanelColor());
            if (GlobalGML.getShowPanelBorder()) {
                grad.setCornerRadius(DisplayUtils.dpToPx(10));
                grad.setStroke(DisplayUtils.dpToPx(2), GlobalGML.getPanelBorderColor());
            }
            ll.setBackgroundDrawable(grad);
            
            ll.setOrientation(LinearLayout.VERTICAL);
            // Each wrapper gets a fresh id, because the transaction's add uses that id to find the
            // container view for the panel.
            int vId = IdFactory.nextId();
            ll.setId(vId);
            
            // Add menu bar if necessary.
            if (panel.isMenuEnabled()) {
                TitleMenuBar menuBar = new TitleMenuBar(getActivity());
                ll.addView(menuBar);
                // Gives the panel the title menu bar shown above it inside the wrapper.
                panel.setPanel(menuBar);
            }
            
            // The weight runs along the row's orientation, so a horizontal row splits its width
            // and a vertical column splits its height. configureRow gives both rows the same
            // orientation, so these params fit the overflow row too.
            LinearLayout.LayoutParams lp;
            if (primaryRow.getOrientation() == LinearLayout.HORIZONTAL) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            }
            else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
            }
            // The first primaryPanelCount() panels go into the primary row and the rest into the
            // overflow row. onCreateView creates the overflow row exactly when the panel count is
            // larger than the primary count.
            if (i < primaryPanelCount()) {
                primaryRow.addView(ll, lp);
                addGutter(primaryRow);
            }
            else {
                overflowRow.addView(ll, lp);
                addGutter(overflowRow);
            }
            
            // The tag is another fresh IdFactory id, separate from the container id.
            ftAdd.add(vId, panel, Integer.toString(IdFactory.nextId()));
            ++i;
        }
        ftAdd.commit();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built earlier is reused. It is removed from its old parent first, because a
        // view can have only one parent at a time.
        if (contentView != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }

        // For example, THREE_ONE_OVER with 3 panels overflows (3 > 1), so gutters are shown even
        // without panel borders.
        showGutters = GlobalGML.getShowPanelBorder() || panels.size() > primaryPanelCount();
        
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        
        // Build the container view chrome.
        if (GlobalGML.getShowPanelBorder()) {
            layout.setBackgroundDrawable(GlobalGML.getPanelGutterColorGradient());
        }
        else {
            layout.setBackgroundDrawable(GlobalGML.getPanelColorGradient());
        }
        LinearLayout.LayoutParams lp = applyOrientation(layout);
        layout.setLayoutParams(lp);
        
        int gutterSize = DisplayUtils.dpToPx(5);
        primaryRow = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rlp = configureRow(primaryRow);
        addGutter(layout);
        layout.addView(primaryRow, rlp);
        // The overflow row exists only when some panels do not fit in the primary row;
        // addPanelViews relies on this.
        if (panels.size() > primaryPanelCount()) {
            overflowRow = new LinearLayout(getActivity());
            LinearLayout.LayoutParams rlp2 = configureRow(overflowRow);
            addGutter(layout);
            layout.addView(overflowRow, rlp2);
        }
        addGutter(layout);
        
        // contentView is stored before the panels are added, so a later onCreateView returns this
        // same tree instead of rebuilding it.
        contentView = layout;
        
        addPanelViews(inflater);
        
        return contentView;
    }

}
