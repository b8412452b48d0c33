/*
 * Shows each form child of the editor query as a fragment in a ViewPager with tabs, and puts
 * notification, refresh and context actions in the options menu. onCreate calls setupPanels, which
 * builds one fragment per child through createPanel and hands the list to PanelPagerAdapter. In
 * "TABS" mode each panel gets its own page; otherwise panels are packed into PanelGroup pages. The
 * panels list is shared by the menu handlers, which refresh or reload every panel, and by
 * closePanels, which detaches them once. hasRefreshAction decides, in both setupPanels and
 * onCreateOptionsMenu, whether a lone panel fills the options menu itself.
 */
package com.eldato.android.activity;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.controller.DialogController;
import app.core.Application2;
import app.dialog.client.FormModelComponent;
import app.dialog.client.ItemDef;
import app.dialog.client.MenuAction;
import app.dialog.client.PaneDef;
import app.dialog.client.PaneHolder;
import app.dialog.client.PaneId;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.CvFirebaseMessagingService;
import com.eldato.android.DialogHelper;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.ViewContextLauncher;
import com.eldato.android.fragment.BaseFragment;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.fragment.CalendarFragment;
import com.eldato.android.fragment.DetailsViewFragment;
import com.eldato.android.fragment.ErrorFragment;
import com.eldato.android.fragment.GraphFragment;
import com.eldato.android.fragment.ImagePickerPanel;
import com.eldato.android.fragment.ListPanel;
import com.eldato.android.fragment.MapFragment;
import com.eldato.android.fragment.MenuHost;
import com.eldato.android.fragment.NotImplementedPanel;
import com.eldato.android.fragment.PanelGroup;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.ClickThrottle;
import com.eldato.android.v2.activity.FormActivityV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Shows the panels of a form as pages of a view pager with tabs.
 */
@TargetApi(11)
public class TabbedFormActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener, TabContainer {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewGroup tabLayoutHolder;
    private ViewContextLauncher viewFactory;
    /**
     * Built in onCreate; whether the home button is enabled and whether a home tap sends logs both
     * come from it.
     */
    private ClickThrottle activityHelper;

    private MenuItem notificationsMenuItem;
    private MenuItem refreshMenuItem;
    /**
     * actionMenuItems and actions are parallel lists filled together, so the same index links a
     * menu item to its action.
     */
    private List<MenuItem> actionMenuItems;
    private List<ModelMenuItem> actions;
    private List<BaseFragment> panels;
    /**
     * Set once the panels have been marked detached, so closePanels does its work at most once.
     */
    private boolean panelsReleased;

    /**
     * Removes itself after its first call, so each layout pass it is added for restyles the action
     * bar once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static Class<?> intentClass() {
        return FormActivityV2.class;
    }

    /**
     * Loads the refresh-flavoured actions and keeps at most one whose action id is "#refresh",
     * dropping any duplicates.
     */
    private List<MenuItem2> getRefreshActions() {
        List<MenuItem2> modelMenuItems = new ArrayList<>();
        boolean refresh = false;
        for (ModelMenuItem modelMenuItem : this.loadActions(true)) {
            if (modelMenuItem.getItem().getActionId().equals("#refresh")) {
                if (!refresh) {
                    modelMenuItems.add(modelMenuItem);
                    refresh = true;
                }
            }
        }
        return modelMenuItems;
    }

    /**
     * True when there is a "#refresh" item, or when the non-refresh action list has at least one
     * entry; the second loop only tests whether that list is empty.
     */
    private boolean hasRefreshAction() {
        boolean refreshAction = false;
        for (MenuItem2 modelMenuItem : this.getRefreshActions()) {
            if (modelMenuItem.getId().equals("#refresh")) {
                refreshAction = true;
                break;
            }
        }
        for (ModelMenuItem modelMenuItem : this.loadActions(false)) {
            refreshAction = true;
            break;
        }

        return refreshAction;
    }

    private boolean shouldShowTabs() {
        // Tabs show on devices that are not small form factor, or on any device when the
        // preference asks for them.
        return !AndroidApplicationProvider.getInstance().isSmallFormFactor(this) || AppPreferences.getInstance(this).isAlwaysShowTabs();
    }

    private void closePanels() {
        if (!panelsReleased) {
            List<BaseFragment> currentPanels = panels;
            // If panels is still null the flag stays false, so a later call can still release
            // panels created afterwards.
            if (currentPanels != null) {
                for (BaseFragment panel : currentPanels) {
                    panel.markDetached();
                }
                panelsReleased = true;
            }
        }
    }

    @Override
    public void finish() {
        // Panels are left alone when the util is missing or not ready.
        if (getUtil() != null && !getUtil().isNotReady()) {
            closePanels();
        }
        super.finish();
    }

    @Override
    protected Runnable getBackRunnableUi() {
        return null;
    }

    protected boolean isTabbed() {
        return true;
    }

    @Override
    public void handleSessionNotFound() {
        getUtil().goBack();
    }

    @Override
    public void onBackPressed() {
        // While a "dayView" fragment is shown, back only pops the fragment back stack; the
        // activity goes back only if nothing was popped, and the panels stay attached.
        if (getSupportFragmentManager().findFragmentByTag("dayView") != null) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
        } else {
            try {
                closePanels();
                if (this.isTabbed()) {
                    // isTabbed returns true here, so the view controller is closed; a subclass
                    // returning false skips this step.
                    this.getViewController().close();
                }
            } catch (Throwable throwable) {
                DialogHelper.showError(throwable);
            }
            // Runs even after a close failure, so the screen still goes back once the error has
            // been shown.
            super.onBackPressed();
            getUtil().goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-apply the styling once the new layout has been done
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing below runs if the activity has finished this way.
        if (finishIfCrashout()) return; // Return if finished

        activityHelper = new ClickThrottle(this, 5);

        this.setContentView(LayoutResources.panel_form_view);

        // A fresh start (no saved state) launches new contexts; a restore rebuilds them with
        // buildContext instead.
        this.setupPanels((savedInstanceState == null));

        if (getSupportActionBar() != null) {
            // The home button is enabled only when the click throttle reports itself enabled.
            getSupportActionBar().setDisplayHomeAsUpEnabled(activityHelper.isEnabled());
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getUtil().applyActionBarStyle();
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (finishIfCrashout()) return true; // Return if finished

        // notifications
        if (getAndroidApplicationProvider().hasPendingRequest() && !getEditorViewController().isRefreshing()) {
            this.notificationsMenuItem = menu.add("Notifications");
            CvFirebaseMessagingService.updateBellIcon(this, this.notificationsMenuItem);
            this.notificationsMenuItem.setOnMenuItemClickListener(this);
            this.notificationsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // With one panel and no activity-level actions, the panel fills the menu itself; otherwise
        // this activity owns refresh and context actions and each panel keeps its own menu bar.
        if (!hasRefreshAction() && panels.size() == 1) {
            // The flag false marks this as the activity's own menu, not the panel's in-panel bar.
            panels.get(0).updateMenu(new MenuHost.MenuEvent(menu, false));
        } else {
            // refresh
            for (MenuItem2 refreshAction : this.getRefreshActions()) {
                if (refreshAction.getId().equals("#refresh")) {
                    // getRefreshActions returns at most one item, so at most one refresh entry is
                    // added.
                    this.refreshMenuItem = menu.add(refreshAction.toString());
                    this.refreshMenuItem.setIcon(this.getResources().getDrawable(DrawableRes.ic_menu_refresh));
                    this.refreshMenuItem.setOnMenuItemClickListener(this);
                }
            }

            // context actions
            this.actionMenuItems = new ArrayList<>();
            // These lists are rebuilt on every menu creation and are filled only in this branch.
            this.actions = new ArrayList<>();
            for (ModelMenuItem modelMenuItem : this.loadActions(false)) {
                MenuItem menuItem = menu.add(modelMenuItem.toString());
                menuItem.setOnMenuItemClickListener(this);
                this.actionMenuItems.add(menuItem);
                this.actions.add(modelMenuItem);
            }
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = false;
        // Menu items are matched by identity against the fields stored when the menu was built.
        if (menuItem == this.refreshMenuItem) {
            // The first runnable calls onDataRefreshed on each panel inside the progress dialog,
            // and the second then reloads each one. A failure in one panel is printed and the loop
            // goes on.
            DialogHelper.runWithProgressDialog(new Runnable() {
                @Override
                public void run() {
                    for (BaseFragment fragment : panels) {
                        try {
                            fragment.onDataRefreshed(fragment.getActivityId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    for (BaseFragment fragment : panels) {
                        try {
                            fragment.loadData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "Refreshing", "multiple elements...");
            handled = true;
        } else if (menuItem == this.notificationsMenuItem) {
            // A notifications click refreshes the session but leaves handled false.
            this.getAndroidApplicationProvider().refreshSession();
        } else {
            handled = refreshIfPresent(menuItem, handled);
        }
        return handled;
    }

    private boolean refreshIfPresent(MenuItem menuItem, boolean handled) {
        // index walks actionMenuItems in step with actions, so actions.get(index) is the entry
        // created for the clicked item.
        int index = 0;
        for (MenuItem actionMenuItem : this.actionMenuItems) {
            if (menuItem == actionMenuItem) {
                // After an action has run, every panel is reloaded; each panel's failure is shown
                // without stopping the rest.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (BaseFragment fragment : TabbedFormActivity.this.panels) {
                            try {
                                fragment.loadData();
                            } catch (Exception e) {
                                DialogHelper.showError(e);
                            }
                        }
                    }
                };
                ModelMenuItem modelMenuItem = this.actions.get(index);

                // Pre-save actions are handed to panels in edit (maintenance) mode so they run after
                // saving; only when no panel takes one does it run directly.
                if (modelMenuItem.getItem().isPreSave()) {
                    boolean somethingHappened = false;
                    for (BaseFragment fragment : panels) {
                        if (fragment instanceof DetailsViewFragment) {
                            DetailsViewFragment dFrag = (DetailsViewFragment) fragment;
                            if (dFrag.isMaintenanceMode()) {
                                dFrag.setPendingAction(modelMenuItem);
                                somethingHappened = true;
                            }
                        }
                        if (fragment instanceof CNFViewFragment) {
                            CNFViewFragment cnfFrag = (CNFViewFragment) fragment;
                            if (cnfFrag.isMaintenanceMode()) {
                                cnfFrag.setPendingAction(modelMenuItem);
                                somethingHappened = true;
                            }
                        }
                    }

                    // With no panel in maintenance mode, the pre-save action runs at once, like
                    // any other action.
                    if (!somethingHappened) {
                        modelMenuItem.executeAll(runnable);
                    }
                    handled = true;
                } else {
                    modelMenuItem.executeAll(runnable);
                    handled = true;
                }
                break;
            }
            index++;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // collect logs
        if (item.getItemId() == android.R.id.home && activityHelper.registerTap()) {
            getAndroidApplicationProvider().sendLogs();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while finishing. notificationsMenuItem is null when the menu never added the
        // bell.
        if (!this.isFinishing()) {
            CvFirebaseMessagingService.updateBellIcon(this, this.notificationsMenuItem);
        }
    }

    /* OVERRIDES */

    @Override
    public ViewGroup getTabContent() {
        return tabLayoutHolder;
    }

    @Override
    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    protected List<FormModelComponent> getFormChildren() {
        return getEditorViewController().getQuery().getChildren();
    }

    private void setupPanels(boolean createMode) {

        viewFactory = new ViewContextLauncher(getEditorViewController());
        viewPager = (ViewPager) findViewById(ResourceIds.cViewPager);
        tabLayout = (TabLayout) findViewById(ResourceIds.cTabLayout);
        // All three views come from panel_form_view, so setContentView must run before this
        // method.
        tabLayoutHolder = (ViewGroup) findViewById(ResourceIds.cTabLayoutHolder);
        // style the tab layout
        getUtil().applyTabLayoutStyle();

        // Setup Panels List
        panels = new Vector<BaseFragment>();

        final DialogController editorViewController = this.getEditorViewController();
        FormModelComponent editorModelComponent = editorViewController.getQuery().getForm();
        // The parent form's definition supplies the tab mode through getPanelTitle below.
        PaneDef originalFormDef = editorModelComponent.getRedirection().getEditorModel().getPaneDef().getPane().getForm();

        // The title is set only when it is non-null and not blank.
        if (editorModelComponent.getTitle() != null && editorModelComponent.getTitle().trim().length() > 0) {
            this.setTitle(editorModelComponent.getTitle());
        }

        // Setup Panels
        for (FormModelComponent panelModel : this.getFormChildren()) {
            try {
                PaneHolder paneHolder = panelModel.getRedirection().getEditorModel().getPaneDef();
                // Each child's pane holder is installed on the controller before that child's
                // panel is built.
                editorViewController.setPaneHolder(paneHolder, editorViewController.isSynchronous());
                ItemDef childPaneDef = paneHolder.getPane();

                BaseFragment panel = this.createPanel(
                        createMode,
                        childPaneDef,
                        panelModel,
                        this.getViewMode(),
                        panelModel.getRedirection().getDialogProperties()
                );
                panels.add(panel);
                // A CNF panel replaces everything before it and ends the loop: with [A, B, C]
                // already built and a CNF panel D added, the first entry is removed until only [D]
                // is left.
                if (panel instanceof CNFViewFragment) {
                    while (panels.size() > 1) {
                        panels.remove(0);
                    }
                    break;
                }
            } catch (Throwable t) {
                // A child that fails here is skipped after its error is shown, and the remaining
                // children are still built.
                t.printStackTrace();
                DialogHelper.showError(t);
            }
        }

        final PanelPagerAdapter adapter = new PanelPagerAdapter(getSupportFragmentManager(), panels, this.getPanelTitle(originalFormDef));
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        // A single page hides the tab strip. With several pages, the strip is made visible only
        // when shouldShowTabs is true; otherwise its visibility is not changed here.
        if (adapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
            // A lone panel with no activity-level actions gets no in-panel menu bar, because
            // onCreateOptionsMenu puts its items in the options menu instead.
            if (panels.size() == 1 && this.hasRefreshAction() == false) {
                panels.get(0).setMenuEnabled(false);
            }
        } else if (shouldShowTabs()) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * By default the form layout string is used, and it becomes the adapter's tab mode.
     */
    protected String getPanelTitle(PaneDef panelDef) {
        return panelDef.getFormLayout();
    }

    private List<ModelMenuItem> loadActions(boolean refresh) {
        // The actions come from the model's menu action and its source key; the refresh flag
        // chooses which action list is returned.
        MenuAction mi = getEditorViewController().getModel().getMenuAction();
        String actionSource = Application2.keyOf(getEditorViewController().getModel().getSource());
        return getUtil().getContextMenuItems(mi, actionSource, refresh);
    }

    /**
     * Creates an appropriate Panel instance using data retrieved from the provided parameters.
     */
    private BaseFragment createPanel(
            boolean createMode,
            ItemDef pane,
            FormModelComponent paneModel,
            String formDescription,
            Map<String, String> properties) {
        BaseFragment panel = null;
        String formsUrl;
        ControllerContext activityModel;

        // The first pane part that is not null decides the fragment type, in this order: details,
        // graph, list, map, image picker, calendar. Anything else gets a NotImplementedPanel with
        // its menu off. Any exception yields an ErrorFragment instead.
        try {
            if (pane.getDetails() != null) {
                if (createMode) {
                    activityModel = viewFactory.launchForm(paneModel, pane, formDescription);
                } else {
                    activityModel = viewFactory.buildContext(paneModel, pane, formDescription);
                }
                // Without a forms URL in the child's properties the pane is a details view; with
                // one, it is a CNF view loaded from that URL.
                if ((formsUrl = CNFViewFragment.getFormsUrl(properties)) == null) {
                    activityModel.setViewType("CvAbstractFragmentActivity.detailsView");
                    panel = new DetailsViewFragment();
                } else {
                    activityModel.setViewType("CvAbstractFragmentActivity.cnfView");
                    panel = new CNFViewFragment();
                    ((CNFViewFragment) panel).setFormsUrl(formsUrl);
                }
                panel.setActivityModel(new ActivityController(getUtil(), activityModel));

            } else if (pane.getGraph() != null) {
                panel = new GraphFragment();
                this.configurePanel(panel, createMode, pane.getGraph().getPaneId(), pane, paneModel, "CvAbstractFragmentActivity.graphView");

            } else if (pane.getList() != null) {
                panel = new ListPanel();
                this.configurePanel(panel, createMode, pane.getList().getPaneId(), pane, paneModel, "CvAbstractFragmentActivity.listView");

            } else if (pane.getMap() != null) {
                panel = new MapFragment();
                this.configurePanel(panel, createMode, pane.getMap().getPaneId(), pane, paneModel, "CvAbstractFragmentActivity.mapView");

            } else if (pane.getImagePicker() != null) {
                panel = new ImagePickerPanel();
                this.configurePanel(panel, createMode, pane.getImagePicker().getPaneId(), pane, paneModel, "CvAbstractFragmentActivity.imagePicker");

            } else if (pane.getCalendar() != null) {
                panel = new CalendarFragment();
                this.configurePanel(panel, createMode, pane.getCalendar().getPaneId(), pane, paneModel, "CvAbstractFragmentActivity.calendarView");

            } else {
                activityModel = new ControllerContext();
                panel = new NotImplementedPanel();
                panel.setMenuEnabled(false);
                panel.setActivityModel(new ActivityController(getUtil(), activityModel));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            activityModel = new ControllerContext();
            activityModel.setErrorText("Error creating view");
            panel = new ErrorFragment();
            panel.setActivityModel(new ActivityController(getUtil(), activityModel));
        }

        return panel;
    }

    private void configurePanel(
            BaseFragment panel,
            boolean createMode,
            PaneId paneId,
            ItemDef paneDefRef,
            FormModelComponent paneModel,
            String viewType) {
        ControllerContext activityModel;

        String title = "";

        if (createMode) {
            // In create mode a new panel context is launched for this pane id; otherwise one is
            // rebuilt from the pane definition.
            activityModel = viewFactory.launchPanel(paneModel, paneId, paneDefRef, title);
        } else {
            activityModel = viewFactory.buildContext(paneModel, paneDefRef, title);
        }

        activityModel.setViewType(viewType);
        panel.setActivityModel(new ActivityController(this.getUtil(), activityModel));
    }

    protected String getViewMode() {
        return "";
    }

    /**
     * Pages are built once in the constructor from the shared panels list, so getItem returns
     * those same fragment instances.
     */
    public class PanelPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private List<BaseFragment> panels;
        private String tabMode;
        private List<BaseFragment> pages;

        public PanelPagerAdapter(android.support.v4.app.FragmentManager fm, List<BaseFragment> panels, String tabMode) {
            super(fm);
            this.panels = panels;
            this.tabMode = tabMode;
            this.pages = new ArrayList<BaseFragment>();
            // Only the first page gets the tab-mode title; later pages get null.
            String title = tabMode;
            for (int i = 0; i < this.getCount(); i++) {
                if (i != 0) {
                    title = null;
                }
                // A lone CNF panel is used as its page directly rather than being wrapped in a
                // PanelGroup.
                if (
                        panels.size() == 1 &&
                                "CvAbstractFragmentActivity.cnfView".equals(panels.get(0).getActivityModel().getViewContext().getViewType())
                        ) {
                    pages.add(panels.get(0));
                } else {
                    PanelGroup panelGroup = new PanelGroup();
                    panelGroup.setPanels(this.getPagePanels(i), title);
                    pages.add(panelGroup);
                }
            }
        }

        /**
         * Outside "TABS" mode, page 0 takes the first getPanelsPerPage panels and each later page
         * takes two. For example, with 3 per page and 6 panels there are 3 pages: [0,3), [3,5),
         * and then [5,7) is cut to [5,6) because only one panel remains.
         */
        private List<BaseFragment> getPagePanels(int pagePosition) {
            List<BaseFragment> result = new ArrayList<BaseFragment>();
            int start = 0;
            int end = 0;
            if ("TABS".equals(tabMode)) {
                // A page index past the last panel gives an empty list.
                if (panels.size() - 1 >= pagePosition) {
                    result.add(panels.get(pagePosition));
                }
            } else {
                if (pagePosition == 0) {
                    start = 0;
                    end = this.getPanelsPerPage();
                } else {
                    start = this.getPanelsPerPage() + ((pagePosition - 1) * 2);
                    end = start + 2;
                    int remaining = panels.size() - start;
                    if (pagePosition == this.getCount() - 1 && remaining == 1) {
                        end = start + 1;
                    }
                }

                for (int i = start; i < end; i++) {
                    result.add(panels.get(i));
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            if ("TABS".equals(tabMode)) {
                return panels.size();
            } else {
                if (panels.size() > this.getPanelsPerPage()) {
                    // One first page plus one page per two remaining panels, rounded up: 6 panels
                    // at 3 per page give 1 + ceil(3 / 2.0) = 3.
                    return (int) (1 + Math.ceil((panels.size() - this.getPanelsPerPage()) / 2.0));
                } else {
                    return 1;
                }
            }
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return pages.get(position);
        }

        private int getPanelsPerPage() {
            // This is capped at the panel count, so 2 panels with a larger default give 2 and a
            // single page.
            return Math.min(PanelGroup.defaultPanelCount(tabMode), panels.size());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // In "TABS" mode a panel with a non-blank title names its tab. Every other page is
            // numbered, e.g. "(2 of 3)"; in that case panels.get is never reached.
            return "TABS".equals(tabMode) && !panels.get(position).getTitle().trim().isEmpty() ?
                    panels.get(position).getTitle() : "(" + (position + 1) + " of " + this.getCount() + ")";
        }
    }
}
