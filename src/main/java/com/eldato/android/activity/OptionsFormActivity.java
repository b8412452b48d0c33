/*
 * Shows a dialog's form children as an options screen in one of two modes chosen by the
 * IS_SETTINGS intent extra. Each child's pane is loaded and kept only if its pane id appears among
 * the pane references of a chosen form: the first form found among the children in content mode,
 * the second in settings mode. Content mode is tabbed and adds a Settings menu item that opens
 * another instance in settings mode with the current view controller's context.
 */
package com.eldato.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.controller.DialogController;
import app.dialog.client.FormModelComponent;
import app.dialog.client.ItemDef;
import app.dialog.client.PaneDef;
import app.dialog.client.PaneDef2;
import app.dialog.client.PaneHolder;

import com.eldato.android.resources.DrawableRes;
import com.eldato.android.v2.activity.OptionsFormActivityV2;
import com.eldato.android.controller.ControllerContext;

import java.util.ArrayList;
import java.util.List;

public class OptionsFormActivity extends TabbedFormActivity {

    /**
     * Title for every panel; replaced by the first form's layout string when shouldShowTabs runs,
     * which only content mode does here.
     */
    private String tabName = "TABS";

    private enum OptionsTab {
        CONTENT, SETTINGS
    }

    /**
     * Pane ids of the form's referenced panes, in reference order.
     */
    private ArrayList<String> collectTabNames(PaneDef paneDef) {
        ArrayList<String> result = new ArrayList<String>();
        for (PaneDef2 ref : paneDef.getPaneDefRefs()) {
            result.add(ref.getPaneId().getValue());
        }
        return result;
    }

    private PaneDef shouldShowTabs() {
        PaneDef tabs = findTab(OptionsTab.CONTENT);
        tabName = tabs.getFormLayout();
        return tabs;
    }

    private PaneDef closePanels() {
        return findTab(OptionsTab.SETTINGS);
    }

    public static Class intentClass() {
        return OptionsFormActivityV2.class;
    }

    ;

    @Override
    protected String getPanelTitle(PaneDef paneDef) {
        return tabName;
    }

    @Override
    protected List<FormModelComponent> getFormChildren() {
        List<FormModelComponent> result = new ArrayList<FormModelComponent>();

        // Settings mode takes tab names from the second form, content mode from the first.
        ArrayList<String> tabNames =
                hasRefreshAction() ?
                        collectTabNames(closePanels()) :
                        collectTabNames(shouldShowTabs());

        DialogController editorViewController = getEditorViewController();
        List<FormModelComponent> children = getEditorViewController().getQuery().getChildren();
        PaneHolder acc;

        for (FormModelComponent c : children) {
            try {

                // Resolve and force the pane to be loaded
                // Some will just fail but that means we will ignore them
                acc = c.getRedirection().getEditorModel().getPaneDef();
                editorViewController.setPaneHolder(acc, editorViewController.isSynchronous());

                // Matched by pane id; the result keeps the children's order, not the tab list's.
                if (tabNames.contains(acc.getPane().getPaneId().getValue())) {
                    result.add(c);
                }

            } catch (Throwable e) {
                // Any failure, an Error included, only drops that child.
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected boolean isTabbed() {
        // Tabbed only in content mode.
        return getRefreshActions();
    }

    ;

    @Override
    protected String getViewMode() {
        return
                hasRefreshAction() ?
                        "OptionsFormActivity:settings" :
                        "OptionsFormActivity:content";
    }

    protected boolean getRefreshActions() {
        return !hasRefreshAction();
    }

    ;

    /**
     * Null until onCreate; reading it earlier through hasRefreshAction would fail on unboxing.
     */
    private Boolean settingsMode;

    protected boolean hasRefreshAction() {
        return settingsMode;
    }

    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String settingsModeVal = getActivity().getIntent().getExtras().getString("IS_SETTINGS");
        // Only the exact string "TRUE" selects settings mode; a missing or other value gives
        // content mode.
        settingsMode = new Boolean(settingsModeVal != null && settingsModeVal.equals("TRUE"));
        // Assigned before super.onCreate so the mode is already known if the superclass reads it
        // during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The Settings item is added only in content mode, so a settings screen offers no way to
        // open another.
        if (getRefreshActions()) {

            MenuItem menuItem = menu.add("Settings");
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setIcon(DrawableRes.options);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    Intent intent = new Intent(getAndroidApplicationProvider().getActivityContext(), OptionsFormActivity.intentClass());
                    intent.putExtra("IS_SETTINGS", "TRUE");

                    intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(getUtil().getViewController()));
                    startActivity(intent);
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * Walks the children, skipping any pane without a form. It returns the form at index 0 when b_
     * is CONTENT and at index 1 otherwise.
     */
    private PaneDef findTab(OptionsTab b_) {
        // b is fixed at CONTENT, so targetIndex is 0 for CONTENT and 1 for SETTINGS. Example:
        // panes [no form, form A, no form, form B] give A for CONTENT and B for SETTINGS; with too
        // few forms the result is null.
        OptionsTab b = OptionsTab.CONTENT;

        int targetIndex = b == b_ ? 0 : 1;
        int currentIndex = 0;
        DialogController editorViewController = getEditorViewController();
        List<FormModelComponent> children = getEditorViewController().getQuery().getChildren();
        PaneHolder acc;

        for (FormModelComponent c : children) {
            acc = c.getRedirection().getEditorModel().getPaneDef();
            try {
                // An error while loading is only logged, and the pane is still inspected
                // afterwards.
                editorViewController.setPaneHolder(acc, editorViewController.isSynchronous());
            } catch (RuntimeException k1) {
                k1.printStackTrace();
            }
            ItemDef item = acc.getPane();
            if (item.getForm() == null) {
                continue;
            }

            if (currentIndex == targetIndex) {
                return item.getForm();
            }

            currentIndex = currentIndex + 1;
        }
        return null;
    }
}
