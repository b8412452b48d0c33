/*
 * Displays the rows of a paged event list in one of two layouts: a compact single-column list,
 * drawn either from override GML or by a zoomable row adapter, or a table with a fixed column list
 * and a horizontally scrolled column list that share one header manager. onCreate loads any GML
 * and picks the mode from the GML flags, list style, form factor and orientation. switchListMode
 * builds each layout's listeners once and binds the adapters. Touches go through a pinch detector
 * that calls back to zoom compact rows or resize table columns. Taps, long presses and menu items
 * share the selected row IDs held by the adapters and run list, record or built-in actions.
 * onDestroyView and onResume cooperate through reloadPending to rebind adapters.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.Application2;
import app.core.base.data.model.ListRow;
import app.controller.DialogController;
import app.core.base.data.model.RecordBase;
import app.dialog.client.CellValue;
import app.dialog.client.ListDef;
import app.dialog.client.MenuAction;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.DialogHelper;
import com.eldato.android.PagedListAdapter;
import com.eldato.android.PinchListener;
import com.eldato.android.PinchZoomDetector;
import com.eldato.android.SpanFormatter;
import com.eldato.android.TipDialog;
import com.eldato.android.ZoomListAdapter;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.TitleMenuBar;
import com.eldato.android.component.cvTableView.ColumnAdapter;
import com.eldato.android.component.cvTableView.LinkedHorizontalScrollView;
import com.eldato.android.component.cvTableView.LinkedListView;
import com.eldato.android.component.cvTableView.TableViewManager;
import com.eldato.android.component.cvTableView.TableViewUtils;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.menu.ServiceMenuItem;
import com.eldato.android.menu.TopMenuItem;
import com.eldato.android.resources.AnimationRes;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GMLListViewBuilder;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.GMLViewSource;
import com.eldato.gml.GmlArrayAdapter;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.ListGML;
import com.eldato.gml.QualifierSet;
import com.eldato.gml.StringProperty;
import com.eldato.gml.TopGML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPanel extends BaseFragment implements PinchListener, MenuHost, GMLViewSource,
		MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnTouchListener, View.OnClickListener {
	
	/**
	 * Built-in action IDs, compared against getActionId() and getId() of menu items so that
	 * performAction, addMenuItems and collectMenuActions can route them to local handlers instead
	 * of executing them.
	 */
	public static String REFRESH_ACTION = "#refresh";
	public static String SEARCH_ACTION = "#search";
	public static String TITLE_MENU_ACTION = "#showTitleMenu";
	public static String CLOSE_ACTION = "#close";

	/**
	 * Set once switchListMode has wired listeners and shown that layout for the first time; later
	 * switches only toggle visibility and rebind. onCreate resets both flags to false.
	 */
	private boolean tableInitialized;
	private boolean compactInitialized;
	/**
	 * Inflated in onCreateView next to listContainer inside the same root; showView keeps exactly
	 * one of the two visible.
	 */
	private View tableContainer;
	private RelativeLayout listContainer;
	// compact view
	private ListView listView;
	/**
	 * Created lazily by bindAdapter: a GmlArrayAdapter when gml is non-null at that moment,
	 * otherwise a ZoomListAdapter, which the zoom code casts to whenever gml is null.
	 */
	private PagedListAdapter listAdapter;
	
	// table view
	
	private TableViewManager tableHeaderView;
	/**
	 * Created together with scrolledColumnAdapter in bindAdapter, and the fixed adapter receives
	 * the scrolled one as its linked partner; code that finds fixedColumnAdapter non-null relies
	 * on scrolledColumnAdapter also existing.
	 */
	private ColumnAdapter fixedColumnAdapter;
	private ColumnAdapter scrolledColumnAdapter;
	
	/**
	 * The scrolled header is locked while a pinch resizes columns and unlocked when the pinch
	 * ends.
	 */
	private LinkedHorizontalScrollView scrolledHeaderScroll;
	private LinkedListView scrolledListView;
	// Detects pinch and zoom gestures
	private PinchZoomDetector gestureHelper;
	
	//Footer-header Container
	private LinearLayout headerContainer;
	private LinearLayout footerContainer;
	
	
	/**
	 * Holds "LIST_MODE_COMPACT" or "LIST_MODE_TABLE"; isCompactMode and isTableMode dereference
	 * it, so onCreate must set it before any view or touch code runs.
	 */
	private String listMode;
	
	/**
	 * Set by loadGml when the chosen GML row declares a form list or a table list; computeListMode
	 * and applyOrientation use them to force compact or table mode.
	 */
	private boolean formListMode;
	private boolean tableListMode;
	
	// Reference to fetched menuItems
	private List<MenuItem> menuItems;
	
	// Reference to "Context menu action"
	private MenuItem contextMenuItem;

	// Search, refresh and info menu items
	private MenuItem searchMenuItem;

	private MenuItem refreshMenuItem;

	private MenuItem infoMenuItem;
	
	/**
	 * Keyed on the current mode, so the adapter of the visible layout is returned.
	 */
	private PagedListAdapter currentAdapter(){
		// In table mode the fixed column adapter stands for the whole table, so onDataRefreshed
		// reloads through it.
		return isCompactMode()?listAdapter:fixedColumnAdapter;
	}
	
    /**
     * Keeps only the first search action, wrapped by createAction, and the first refresh action,
     * replaced by createRefreshItem; every other action is dropped. Example: IDs [#search, x,
     * #refresh, #search] yield [search item, refresh item].
     */
    private List<MenuItem2> collectMenuActions() {
        List<MenuItem2> menuActions = new ArrayList<MenuItem2>();
        boolean searchFound = false;
        boolean refreshFound = false;
        for (ModelMenuItem keyedMenuItem : loadContextActions(true)) {
            if (keyedMenuItem.getItem().getActionId().equals(SEARCH_ACTION)) {
                if (!searchFound) {
                    menuActions.add(createAction(keyedMenuItem.getItem()));
                    searchFound = true;
                }
                continue;
            }
            if (keyedMenuItem.getItem().getActionId().equals(REFRESH_ACTION) && !refreshFound) {
                menuActions.add(createRefreshItem());
                refreshFound = true;
            }
        }

        return menuActions;
    }

    /**
     * Two panel-only entries appended by getActions; performAction recognises their IDs and
     * handles them locally.
     */
    private Collection<ModelMenuItem> collectPanelActions() {
        List<ModelMenuItem> panelActions = new ArrayList<ModelMenuItem>();
        panelActions.add(createPanelView(TITLE_MENU_ACTION));
        panelActions.add(createPanelView(CLOSE_ACTION));
        return panelActions;
    }

	/**
	 * Tags which table list a touch came from; onTouch sets it and the pinch callbacks cast
	 * sourceType back to it.
	 */
	public enum ScrollType{
		FIXED,
		SCROLLED
	}

	// Actions matching menuItems by index
	private List<ModelMenuItem> menuActions;

	// Indicates wether we're currently displaying a GML panel.
	private TopGML gml;

	/**
	 * Reads the select mode from the adapter of the visible layout, with the same switch as
	 * currentAdapter.
	 */
	private PagedListAdapter.SelectMode currentSelectMode() {
        return isCompactMode()?listAdapter.getSelectMode():fixedColumnAdapter.getSelectMode();
    }

	/**
	 * Filled on the first call to getPropertySpecs and reused on later calls.
	 */
	private HashMap<String, GMLViewBuilder.GMLPropertySpec> propertySpecCache;

	/**
	 * Empty array handed out by getConstants.
	 */
	private final String[] constants = new String[]{

	};

	/**
	 * Set by onDestroyView; the next onResume recomputes the mode, rebinds the adapters and clears
	 * it.
	 */
	private boolean reloadPending;
	
	/**
	 * True while the item action dialog is open, so onItemClick ignores taps until an entry is
	 * chosen or the dialog is cancelled.
	 */
	private boolean suppressClicks;

	// Loaded bitmaps
	private AsyncImageLoader imageLoader;      

	/**
	 * Selection is read from the adapter of the current mode, while setTapObjectId writes to every
	 * adapter that exists.
	 */
	private ArrayList<String> getTapObjectIds() {
		return isCompactMode()?listAdapter.getTapObjectIDs():fixedColumnAdapter.getTapObjectIDs();
	}
	
	/**
	 * The same ID goes to all existing adapters, so a later mode switch shows the same selection;
	 * the scrolled adapter shares the fixed adapter's null check because both are created
	 * together.
	 */
	private void setTapObjectId(String id) {
		if (fixedColumnAdapter != null) {
			fixedColumnAdapter.setTapObjectID(id);
			scrolledColumnAdapter.setTapObjectID(id);
		}
		if (listAdapter != null) {
            listAdapter.setTapObjectID(id);
        }
	}

	private Drawable loadDrawable(int resId){
		return getResources().getDrawable(resId);
	}
	/**
	 * Copied from the chosen GML row in loadGml and pushed to the adapters by applyMarkSelection.
	 */
	private StringProperty[] alternatingColors;
	private boolean markSelection;
	
	/**
	 * Set from the display metrics in initViews; pixelsToDp divides by it, so it must be set
	 * before the first tap.
	 */
	private float screenDensity;
	private boolean listReady;

	/**
	 * Mutually exclusive pair switched by enableTapMode and disableTapMode; both stay false until
	 * the first onSingleTapUp.
	 */
	private boolean tapSelectMode;
	private boolean longPressSelectMode;
	
	/**
	 * Only table mode needs setup: column resizing starts and horizontal scrolling is locked so
	 * that it does not compete with the pinch.
	 */
	@Override
	public void onPinchStart(Object sourceType, Point point1, Point point2) {
		if(isTableMode()){
				tableHeaderView.onColumnResizeStart((ScrollType) sourceType, point1, point2);
				scrolledHeaderScroll.lockScrolling();
		}
		Log.d("eldato0", "Pinch start");
	}
	

	/**
	 * Compact lists without GML step the row zoom by +1, GML lists ignore the pinch, and tables
	 * pass the scale factor on as a column resize update.
	 */
	@Override
	public void onPinchZoomIn(Object sourceType, Point point1, Point point2,double scaleFactor) {
		if(isCompactMode()){
			if(gml == null){
    			((ZoomListAdapter)listAdapter).adjustZoom(1);
			}
		}else{
			tableHeaderView.onColumnResizeUpdate((ScrollType) sourceType,point1,point2,scaleFactor);
		}
	}

	/**
	 * Mirrors onPinchZoomIn with a zoom step of -1 in compact mode, and hands the scale factor to
	 * onColumnResize in table mode.
	 */
	@Override
	public void onPinchZoomOut(Object sourceType, Point point1, Point point2,double scaleFactor) {
		if(isCompactMode()){
			if(gml == null){
    			((ZoomListAdapter)listAdapter).adjustZoom(-1);
			}
		}else{
			tableHeaderView.onColumnResize((ScrollType) sourceType,point1,point2,scaleFactor);
		}
	}

	/**
	 * Ends the column resize and releases the scroll lock taken in onPinchStart.
	 */
	@Override
	public void onPinchEnd(Object sourceType) {
		if(isTableMode()){
			tableHeaderView.onColumnResizeEnd((ScrollType) sourceType);
			scrolledHeaderScroll.unlockScrolling();
		}
		Log.d("eldato0", "Pinch end");
	}
	
	// Field focus notification
	@Override
	public void setFocusView(FieldPresenter presenter) {
	}

	/**
	 * Every down event is reported as handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	/**
	 * The tap position picks the selection style. The raw X minus the content view's left edge is
	 * converted to dp, and taps within 80 dp of that edge select on tap unless markSelection is
	 * set. Example: at density 2, rawX 150 with left 0 gives 75 dp, so tap mode; rawX 200 gives
	 * 100 dp, so long press mode.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		Log.d("eldato0", Integer.toString(e.getSource()));
		int dp = pixelsToDp(x - contentView.getLeft());
		// Taps close to the left edge select by tap, the rest by long press
		if (dp < 80 && !markSelection) {
			enableTapMode();
		} else {
			disableTapMode();
		}
		Log.d("eldato0", "onSingleTapUp , X:" + Integer.toString(x) + ", Y: " + Integer.toString(y) + ", dp:"
				+ Integer.toString(dp));
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	/**
	 * Record-level actions: the form context model's menu, keyed by that model's source, without
	 * the includeAll option.
	 */
	private List<ModelMenuItem> loadContextActions() {
	    MenuAction menuAction = getFormContext().getModel().getMenuAction();
	    String parentKey = Application2.keyOf(getFormContext().getModel().getSource());
	    return getActivityModel().getContextMenuItems(menuAction, parentKey, false);
    }

	/**
	 * List-level actions: the event list's menu keyed by the activity ID, with includeAll passed
	 * through.
	 */
	private List<ModelMenuItem> loadContextActions(boolean includeAll) {
	    MenuAction menuAction = getEventList().getMenuAction();
	    String activityId = getActivityId();
	    return getActivityModel().getContextMenuItems(menuAction, activityId, includeAll);
    }

	/**
	 * onClick uses this after a zoom-out step to decide whether to disable the zoom-out button;
	 * outside compact mode it always answers false.
	 */
	private boolean canZoomOut(){
		if(isCompactMode() && ((ZoomListAdapter)listAdapter).isMaxZoom()){
			Log.d("zoom", "true");
			return true;
		}
		Log.d("zoom", "false");
		return false;
	}
	
	/**
	 * onClick uses this after a zoom-in step to decide whether to disable the zoom-in button;
	 * outside compact mode it always answers false.
	 */
	private boolean canZoomIn(){
		if(isCompactMode() && ((ZoomListAdapter)listAdapter).isMinZoom()){
			Log.d("zoom", "true");
			return true;
		}
		Log.d("zoom", "false");
		return false;
	}
	
	/**
	 * Selects which of zoomInEnabled and zoomOutEnabled the fade helpers read and update.
	 */
	public enum ZoomDirection{
		ZOOM_IN,
		ZOOM_OUT
	}

	/**
	 * Current enabled state of each zoom button, kept so that fades play only on a real state
	 * change; initViews starts both as true.
	 */
	private boolean zoomInEnabled;
	private boolean zoomOutEnabled;
	private Animation zoomFadeAnimation;

	/**
	 * Fades alpha from 0.1 to 1 over 100 ms only if the button was disabled, so repeated calls do
	 * not replay the animation. setFillAfter keeps the final alpha, and then the flag and the view
	 * are enabled. A null button is ignored.
	 */
	@SuppressLint("NewApi")
	private void fadeInZoomButton(View actionZoomButton,ZoomDirection direction) {
		if(actionZoomButton!=null){		       
	       
	        Animation fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
	        // set the duration in milliseconds
	        fadeInAnimation.setDuration(100);
	        fadeInAnimation.setFillAfter(true);
	        // Tell it to start
	        if(direction == ZoomDirection.ZOOM_IN){
	        	if(!zoomInEnabled){
	        		actionZoomButton.startAnimation(fadeInAnimation);
	        	}
	        }else{
	        	if(!zoomOutEnabled){
	        	    actionZoomButton.startAnimation(fadeInAnimation);
	        	}
	        }
	        if(direction == ZoomDirection.ZOOM_IN){
	        	zoomInEnabled= true;
	        }else{
	        	zoomOutEnabled= true;
	        }
			actionZoomButton.setEnabled(true);
			Log.d("Zoom", "Zoom enabled");
		}
	}

	/**
	 * Mirror of fadeInZoomButton: fades from 1 to 0.1 only if the button was enabled, then clears
	 * the flag and disables the view.
	 */
	@SuppressLint("NewApi")
	private void fadeOutZoomButton(View actionZoomButton,ZoomDirection direction) {
		if(actionZoomButton != null){
			Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
	        // set the duration in milliseconds
	        fadeOutAnimation.setDuration(100);
	        fadeOutAnimation.setFillAfter(true);
	        // Tell it to start
	        
	        if(direction == ZoomDirection.ZOOM_IN){
	        	if(zoomInEnabled){
	        		actionZoomButton.startAnimation(fadeOutAnimation);
	        	}
	        }else{
	        	if(zoomOutEnabled){
	        		actionZoomButton.startAnimation(fadeOutAnimation);
	        	}
	        }
	        if(direction == ZoomDirection.ZOOM_IN){
	        	zoomInEnabled= false;
	        }else{
	        	zoomOutEnabled= false;
	        }
	        actionZoomButton.setEnabled(false);
			Log.d("Zoom", "Zoom disabled");
		}else{
			Log.d("Zoom", "Zoom button is null");
		}
		
	}
	
	/**
	 * Zoom controls are only shown without override GML, and only then is the fade-out scheduled,
	 * two seconds from the start.
	 */
	private void animateZoomControls(){
		if(gmlEmpty){
			zoomFadeAnimation.setStartOffset(2000);
			zoomControls.startAnimation(zoomFadeAnimation);
		}
	}

	/**
	 * Each click first cancels the pending fade so the controls stay visible while in use. A
	 * button acts only while its flag is enabled. After a zoom step the same button is disabled if
	 * the adapter reports a limit, the opposite button is re-enabled, and the delayed fade is
	 * restarted.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if(gmlEmpty){
			zoomControls.clearAnimation();
		}
		if(v.getId() == ResourceIds.button_zoom_in 
				&& zoomInEnabled  ){
			TipDialog.showTip("LIST_VIEW_PINCH");
			if(isCompactMode()){
				if(gml==null)
					((ZoomListAdapter)listAdapter).adjustZoom(-1);
			}
			if(canZoomIn())
				fadeOutZoomButton(zoomInButton,ZoomDirection.ZOOM_IN);
			
			fadeInZoomButton(zoomOutButton,ZoomDirection.ZOOM_OUT);
			
			animateZoomControls();
			
		}else if(v.getId()==ResourceIds.button_zoom_out 
				&& zoomOutEnabled){
			TipDialog.showTip("LIST_VIEW_PINCH");
			if(isCompactMode()){
				if(gml==null)
					((ZoomListAdapter)listAdapter).adjustZoom(1);
			}
			if(canZoomOut())
				fadeOutZoomButton(zoomOutButton,ZoomDirection.ZOOM_OUT);
			
			fadeInZoomButton(zoomInButton,ZoomDirection.ZOOM_IN);
			
			animateZoomControls();		
		}
	}

	/**
	 * Plain string comparison on listMode; a null listMode here would throw.
	 */
	private boolean isCompactMode(){
		return listMode.equals("LIST_MODE_COMPACT");
	}

	private boolean isTableMode(){
		return listMode.equals("LIST_MODE_TABLE");
	}

	/**
	 * Shows usage tips: the long-press tip when no allowed-ID configuration exists, the same
	 * condition under which long-click listeners are registered; the pinch tip in table mode; and
	 * the heading tap tip once, if any search action exists.
	 */
	private void trackListEvents() {

		if(AppConfigProvider.getInstance().getAllowedIds()==null){
			TipDialog.showTip("LIST_VIEW_LONG_PRESS");
		}

		if(isTableMode()){
			TipDialog.showTip("LIST_VIEW_PINCH");
		}
		
		for (ModelMenuItem keyedMenuItem : loadContextActions(true)) {
			if(keyedMenuItem.getItem().getActionId().equals(SEARCH_ACTION)){
				TipDialog.showTip("LIST_VIEW_HEADING_TAP");
				break;
			}
		}
	}

	/**
	 * GML or a form list always gives compact. Otherwise tableListMode gives table. A style other
	 * than DEFAULT gives table only when it is TABULAR. With no style or DEFAULT, the result is
	 * table on a non-small form factor or in landscape. Example: a phone in portrait with the
	 * default style gives compact, and the same phone in landscape gives table.
	 */
	private String computeListMode(){
		String listMode;
		if(gml==null && !formListMode ){
			if( tableListMode || (getActionDef().getStyle() != null && !getActionDef().getStyle().equals(ListDef.ListStyle.DEFAULT.toString()) 
					?  
					(!getActionDef().getStyle().equals(ListDef.ListStyle.FORM.toString()) 
							&& getActionDef().getStyle().equals(ListDef.ListStyle.TABULAR.toString()) 
					)
					//Form & other list types are handled by default
					: 
			 !getAppSession().isSmallFormFactor(getActivity()) ||  getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE   
						)
					)
				listMode = "LIST_MODE_TABLE";
			else
				listMode = "LIST_MODE_COMPACT";
		}else{
			listMode = "LIST_MODE_COMPACT";
		}
		return listMode;
	}
	/**
	 * Any view other than listContainer is treated as the table.
	 */
	private void showView(View v){
		if(v == listContainer){
			listContainer.setVisibility(View.VISIBLE);
			tableContainer.setVisibility(View.GONE);
		}else{
			listContainer.setVisibility(View.GONE);
			tableContainer.setVisibility(View.VISIBLE);

		}
	}

	private void disableTapMode() {
		tapSelectMode = false;
		longPressSelectMode = true;
	}

	private void enableTapMode() {
		tapSelectMode = true;
		longPressSelectMode = false;
	}

	/**
	 * Detaching adapters lets the list views release their row views; this is called from both
	 * onDestroy and onDestroyView.
	 */
	private void clearAdapters(){
		// Null checks allow this to run before onCreateView has built the views and before a table
		// was ever built.
		if(listView != null){
			listView.setAdapter(null);
		}
		if(tableHeaderView != null){
			tableHeaderView.getFixedColumnsList().setAdapter(null);
			tableHeaderView.getScrolledColumnsList().setAdapter(null);
		}
	}

	/**
	 * Table mode uses the fine zoom step. On first use it creates the header manager from the
	 * column titles, or rebinds an existing one to the container, then looks up the scrolled
	 * views, binds adapters and wires listeners. Long clicks are enabled only without an
	 * allowed-ID configuration. Compact mode wires the list view once, drops dividers for GML rows
	 * and uses the coarse step. listMode is updated only after binding.
	 */
	private void switchListMode(String newListMode) {
		if("LIST_MODE_TABLE".equals(newListMode)){
			gestureHelper.setZoomStep(PinchZoomDetector.ZoomStep.fine);
			if(!tableInitialized){	
				if(tableHeaderView == null){
					tableHeaderView = new TableViewManager(this, buildPropertyTitles(), 1, tableContainer);
				}else{
					tableHeaderView.bindViews(tableContainer);
				}
				scrolledHeaderScroll = (LinkedHorizontalScrollView)tableContainer.findViewById(ResourceIds.cScrolledColumnsSV);
				scrolledListView = (LinkedListView)tableContainer.findViewById(ResourceIds.cScrolledColumnsLV);
				bindAdapter(newListMode);
				scrolledListView.setOnItemClickListener(this);
				if (AppConfigProvider.getInstance().getAllowedIds() == null) {
					scrolledListView.setLongClickable(true);
					scrolledListView.setOnItemLongClickListener(this);
				}
				scrolledListView.setOnTouchListener(this);
				tableHeaderView.getFixedColumnsList().setOnItemClickListener(this);
				if (AppConfigProvider.getInstance().getAllowedIds() == null) {
					tableHeaderView.getFixedColumnsList().setLongClickable(true);
					tableHeaderView.getFixedColumnsList().setOnItemLongClickListener(this);
				}
				
				tableHeaderView.getFixedColumnsList().setOnTouchListener(this);
				showView(tableContainer);
				
				tableInitialized = true;
			}else{
				showView(tableContainer);
				bindAdapter(newListMode);
			}
		}else{
			if(!compactInitialized) {	
				bindAdapter(newListMode);
				if(this.gml != null)
					listView.setDividerHeight(0);
				listView.setOnItemClickListener(this);
				if (AppConfigProvider.getInstance().getAllowedIds() == null) {
					listView.setLongClickable(true);
					listView.setOnItemLongClickListener(this);
				}
				listView.setOnTouchListener(this);
				showView(listContainer);
				compactInitialized = true;
			}else{
				showView(listContainer);
			}
			gestureHelper.setZoomStep(PinchZoomDetector.ZoomStep.course);
			bindAdapter(newListMode);
		}
		this.listMode = newListMode;
	}

	/**
	 * Column headings in column order, used as the table header titles.
	 */
	private List<String> buildPropertyTitles(){
		List<String> propertyTitles = new ArrayList<String>();
		for (CellValue propertyDef : getEventList().getColumns()){
			propertyTitles.add(propertyDef.getHeading());
		}
		return propertyTitles;
	}

	/**
	 * Column names in column order, passed to GML finalization in loadGml.
	 */
	private ArrayList<String> buildPropertyNames(){
		ArrayList<String> propertyNames = new ArrayList<String>();
		for (CellValue propertyDef : getEventList().getColumns()){
			propertyNames.add(propertyDef.getName());
		}
		return propertyNames;
	}

	/**
	 * Maps each column name to its property definition and heading; a repeated name keeps its last
	 * column.
	 */
	private HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> result = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		for (CellValue p : getEventList().getColumns()) {
			result.put(p.getName(), new GMLViewBuilder.GMLPropertySpec(p.getPropertyDef(), p.getHeading()));
		}
		return result;
	}

	/**
	 * listReady is cleared while binding and restored in finally, even if an adapter throws, so
	 * onConfigurationChanged, onDataChanged and onDataRefreshed skip work meanwhile. Adapters are
	 * created once and then reused. In table mode the scrolled adapter is created first because
	 * the fixed one receives it.
	 */
	private void bindAdapter(String listMode){
		listReady = false;
		try{
			// Bind compact mode adapter
			if("LIST_MODE_COMPACT".equals(listMode)){		
				if(listAdapter == null){
					//Create gml if needed, otherwise fallback to default ZoomListAdapter
					if(gml != null){					    
						listAdapter = new GmlArrayAdapter(getActivity(),getEventList(),listView, this, gml);
					}else{					
						listAdapter = new ZoomListAdapter(getActivity(), getEventList(),listView, imageLoader, getActionDef().getInitialColumns());
					}
				}
				listView.setAdapter(listAdapter);
			}else{			
				if(fixedColumnAdapter == null){
					scrolledColumnAdapter = new ColumnAdapter(getActivity(), getEventList(),tableHeaderView, tableHeaderView.getScrolledColumnsList(), null, TableViewUtils.ColumnMode.SCROLLED, imageLoader);
					fixedColumnAdapter = new ColumnAdapter(getActivity(), getEventList(),tableHeaderView, tableHeaderView.getFixedColumnsList(), scrolledColumnAdapter, TableViewUtils.ColumnMode.FIXED, imageLoader);
				}
				tableHeaderView.getFixedColumnsList().setAdapter(fixedColumnAdapter);
				tableHeaderView.getScrolledColumnsList().setAdapter(scrolledColumnAdapter);
				scrolledColumnAdapter.refreshUi();
				fixedColumnAdapter.refreshUi();
				// The no-data indicator appears only when the list has no rows and no more pages
				// to fetch.
				if(!getEventList().hasMoreRows()&& getEventList().getRowCount() == 0)
					tableHeaderView.setNoDataVisible(true);
				
			}
			applyMarkSelection();
		}finally{
			listReady  = true;
		}
	}
	
	/**
	 * Adapters receive the inverse of markSelection. The zoom adapter also receives the
	 * alternating colours, and with markSelection set the selectors become transparent. loadGml
	 * calls this again after it reads new GML values.
	 */
	private void applyMarkSelection() {
		if(fixedColumnAdapter != null){
			fixedColumnAdapter.setRowColors(alternatingColors);
			fixedColumnAdapter.setMarkSelections(!markSelection);

			scrolledColumnAdapter.setRowColors(alternatingColors);
			scrolledColumnAdapter.setMarkSelections(!markSelection);
		}
		
		if(listAdapter instanceof ZoomListAdapter){
			((ZoomListAdapter)listAdapter).setColumns(alternatingColors);
			listAdapter.setMarkSelections(!markSelection);
		}else if(listAdapter instanceof GmlArrayAdapter){
			listAdapter.setMarkSelections(!markSelection);
		}
		
		if(markSelection){
			if(tableHeaderView != null){
				tableHeaderView.getFixedColumnsList().setSelector(loadDrawable(DrawableRes.transparent));
				tableHeaderView.getScrolledColumnsList().setSelector(loadDrawable(DrawableRes.transparent));
			}
			if(listView != null){
				listView.setSelector(loadDrawable(DrawableRes.transparent));
			}
		}
	}

	/**
	 * Table lists must hold focus, while compact lists always pass; clicks during a pinch or while
	 * the action dialog is open are dropped. Tap mode always selects the row. Long-press mode
	 * selects it only in single-select mode when it is not already selected. The default action
	 * then runs in long-press mode or with GML: on the whole selection if it holds the tapped ID,
	 * otherwise on that ID alone.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		boolean isFocused = adapterView.hasFocus() || isCompactMode();
		if (!gestureHelper.isPinching() && !suppressClicks && isFocused) {
			Log.d("eldato.motion", "onItemClick");
			if (getEventList().getRowCount() > 0) {
				String tapId = ((ListRow) getEventList().getRows().get(position)).getRowId();
				PagedListAdapter.SelectMode selectMode = currentSelectMode();
				if(tapSelectMode) {
					setTapObjectId(tapId);
				}else if(longPressSelectMode 
						&& (selectMode == PagedListAdapter.SelectMode.SINGLE_SELECT_MODE 
								&& !getTapObjectIds().contains(tapId))) {
					setTapObjectId(tapId);
				}
				ArrayList<String> ids = getTapObjectIds();
				notifyAdapters();
				if(longPressSelectMode || gml != null){
					if (ids.contains(tapId)) {
						selectItems(ids);
					} else {
						selectItems(new ArrayList<String>(Arrays.asList(new String[]{tapId})));
					}
				}
			}
		}
	}

	/**
	 * Redraws only the adapters of the visible layout, so the selection change made in onItemClick
	 * shows up.
	 */
	private void notifyAdapters(){
		if(isCompactMode()){
			listAdapter.notifyDataSetChanged();
		}else{
			fixedColumnAdapter.notifyDataSetChanged();
			scrolledColumnAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the row's action dialog and selects the row. Returning false reports the long press as
	 * not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		boolean isFocused = adapterView.hasFocus() || isCompactMode();
		if(!gestureHelper.isPinching() && isFocused && getEventList().getRowCount() > 0){
		        showItemActionDialog(position, false);
				setTapObjectId(((ListRow) getEventList().getRows().get(position)).getRowId());
		}
		return false;
	}

	/**
	 * Fixed items are matched by identity. Any other item is looked up by its index in menuItems,
	 * and the action at the same index in menuActions runs on the selection of the visible
	 * adapter; that selection is null if the adapter was never built. Unknown items return false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		if (item == searchMenuItem) {
	        startSearch();
		}else if(item == refreshMenuItem){
			updateTitle();
		}else if(item == contextMenuItem){
		    showContextDialog();
	    }else if(item == infoMenuItem){
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
			.setTitle("Information")
			.setIcon(loadDrawable(DrawableRes.ic_dialog_info))
			.setPositiveButton("Continue", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialogBuilder.setMessage("This list supports a context menu which may be opened by long tapping on the list item.");
			dialogBuilder.create().show();
		} else{		
			int idx = 0;
			for (MenuItem menuItem : menuItems) {
				if(item == menuItem){
					ArrayList<String> tapObjectId = null;
					if(isCompactMode() && listAdapter != null){
						tapObjectId = listAdapter.getTapObjectIDs();
					}else{
						if(fixedColumnAdapter != null)
							tapObjectId = fixedColumnAdapter.getTapObjectIDs();
					}
					menuActions.get(idx).execute(tapObjectId, reloadRunnable());
					return result;
				}
				idx++;
			}
			return false;
		}
		return result;
	}

	/**
	 * Clears gml, then parses the override GML, if there is one, for the current form factor. An
	 * "ignore" qualifier drops it. Otherwise it is finalized with the column names and the best
	 * row element for the orientation supplies the colours and selection marking. Table or form
	 * rows drop the GML and set the matching flag. Any exception also drops it and shows the
	 * error.
	 */
	private void loadGml(){
		gml = null;
		String overrideGML = getActionDef().getOverrideGML();
		if (overrideGML != null && !overrideGML.isEmpty()) {
			try {
				formListMode = false;
				tableListMode = false;
				gml = GmlXmlHandler.parseGML(overrideGML, CascadingGML.getFormFactor(getActivity()),GmlXmlHandler.ParseType.LIST);
				// A list qualified "ignore" falls back to the default layout
				if (gml.hasQualifier("ignore")) {
					gml = null;
				} else {
					gml.finalizeGML(buildPropertyNames(), CascadingGML.getOrientation(getActivity()), CascadingGML.getFormFactor(getActivity()), false, 0);

					// Locate table row component
					CascadingGML listRow = TopGML.getBestForQualifiers(gml.getElements(), CascadingGML.getOrientation(getActivity()), CascadingGML.getFormFactor(getActivity()), 0);
					alternatingColors = listRow.listAlternatingColors;
					markSelection = listRow.markupSelection;

					if (listRow.isTableList()) {
						gml = null;
						tableListMode = true;
					} else if (listRow.isFormList()) {
						gml = null;
						formListMode = true;
					} else {
						if (listAdapter instanceof GmlArrayAdapter) {
							((GmlArrayAdapter) listAdapter).setGML(gml);
						}
					}
					applyMarkSelection();
				}
			} catch (Exception e) {
				gml = null;
				DialogHelper.showError(e);
			}
		}
	}

	/**
	 * Opens a search on the data source behind a progress message; failures go to the application
	 * error handler and are not rethrown.
	 */
	public void searchFor(final Object param){
	    DialogHelper.runWithProgressMessage(new Runnable() {
			@Override
			public void run() {
				try {
					getDataSource().openSearch(param);
				} catch (Throwable e) {
					e.printStackTrace();
					Application2.getInstance().getErrorHandler().handleException(e);
				}
			}
	    }, "Find", DialogHelper.buildingPageMessage);
	}


	/**
	 * Reloads the data source behind a progress message, handling failures like searchFor.
	 */
	private void startSearch() {
	    DialogHelper.runWithProgressMessage(new Runnable() {
			@Override
			public void run() {
				try {
					getDataSource().reload();
				} catch (Throwable e) {
					e.printStackTrace();
					Application2.getInstance().getErrorHandler().handleException(e);
				}
			}
	    }, "Find", DialogHelper.buildingPageMessage);
	}

	/**
	 * Runs the list definition's default action on the given row IDs through the view controller,
	 * which is cast to DialogController. When the list has no node for that action ID, nothing
	 * happens.
	 */
	private void selectItems(final ArrayList<String> ids) {
		final String actionId = getEventList().getListDefinition().getDefaultActionId();
		MenuAction menuAction = getEventList().findNode(actionId);
		if (menuAction != null) {
			DialogHelper.runWithProgressMessage(new Runnable() {
				@Override
				public void run() {
					try {
						((DialogController) getActivityModel().getViewController()).executeActionFor(getRecordSet().getModelKey(), actionId, ids);
					} catch (Throwable e) {
						e.printStackTrace();
						DialogHelper.showError(e);
					}
				}
			}, menuAction.getLabel(), DialogHelper.buildingPageMessage);
		}
	}
	
	/**
	 * Set in onCreate so that the first onResume does not reapply an orientation that
	 * computeListMode has already used.
	 */
	private boolean skipOrientationChange;
	/**
	 * True when there is no override GML; only then are the zoom controls shown and faded.
	 */
	private boolean gmlEmpty;
	/**
	 * applyOrientation compares against this so the layout switches only on a real orientation
	 * change.
	 */
	private int lastOrientation;
	
	/**
	 * The gesture detector must exist before switchListMode, which sets its zoom step, and the
	 * zoom buttons must already be inflated, so onCreateView calls this only after inflating them.
	 */
	private void initViews() {
		gestureHelper =  new PinchZoomDetector(getActivity(), this, PinchZoomDetector.ZoomStep.course);
		zoomInButton.setOnClickListener(this);
		zoomOutButton.setOnClickListener(this);
		zoomInEnabled = true;
		zoomOutEnabled = true;
		zoomFadeAnimation = AnimationUtils.loadAnimation(
	            getActivity(), AnimationRes.panel_zoom_controls_fade_out);
		switchListMode(listMode);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.density;
	}

	/**
	 * Offers every list-level context action, including those that loadContextActions(false)
	 * leaves out.
	 */
	@Override
	protected List<MenuItem2> getMenuItems() {
		List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
		menuItems.addAll(loadContextActions(true));
		return menuItems;
	}

	/**
	 * Collects the leaf actions of the list menu, keyed by the event list's source, then the leaf
	 * actions of the model menu of the dialog found through the view controller handle, if it has
	 * any, and finally the two panel actions.
	 */
	@Override
	public List<MenuItem2> getActions() {
		String contextKey = getActivityModel().getViewControllerHandle();
		List<MenuItem2> actions = new ArrayList<MenuItem2>();
		for (MenuAction menuAction : RecordBase.flattenLeaves(getEventList().getMenuAction().getMenuDefs())) {
			actions.add(new ModelMenuItem(menuAction, contextKey, Application2.keyOf(getEventList().getSource())));
		}
		DialogController dialogContext = Application2.getInstance().findDialog(contextKey);
		MenuAction modelMenu = dialogContext.getModel().getMenuAction();
		String modelKey = Application2.keyOf(dialogContext.getModel().getSource());
		if (modelMenu != null && modelMenu.getMenuDefs() != null) {
			for (MenuAction menuAction : RecordBase.flattenLeaves(modelMenu.getMenuDefs())) {
				actions.add(new ModelMenuItem(menuAction, contextKey, modelKey));
			}
		}
		actions.addAll(collectPanelActions());
		return actions;
	}
	
	/**
	 * The image loader and starting orientation are set before the early return taken when the
	 * activity is finishing. gmlEmpty is computed before loadGml, and loadGml must run before
	 * computeListMode because the mode depends on gml and the list flags. The page flag is reset
	 * only on a fresh start, not on restore.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        imageLoader = new AsyncImageLoader(getActivity(),SpanFormatter.iconSize);
	        imageLoader.setEnabled(true);
	        lastOrientation = getResources().getConfiguration().orientation;
	        if (finishActivityIfNeeded()) 
	            return;
        if (panelState != null) {
            addMenuItems(panelState.menu, panelState.visible);
        }
	    String overrideGML = getActionDef().getOverrideGML();
	    gmlEmpty = overrideGML == null || overrideGML.isEmpty();
	    skipOrientationChange = true;
        loadGml();        
        listMode = computeListMode();
        compactInitialized = false;
		tableInitialized = false;
        if (savedInstanceState == null) {
        	getAppSession().setPageFlag(getActivityId(), false);
        }
	}
	
	@Override
	public String getSubtitle() {
		return getActionDef()==null?null:getActionDef().getTitle();
	}
	
	/**
	 * Registered in onStart and removed in onStop, so it is non-null only between the two.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener listReadyLayoutListener;
	
	/**
	 * After a view teardown, the mode is recomputed and the adapters are rebound. Stale data
	 * triggers either a full load with progress, when there are no rows, or a title update.
	 * Otherwise the data is loaded directly. Tips and the zoom fade follow in every case.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isInactive()) {

			if (skipOrientationChange) {
				skipOrientationChange = false;
			} else {
				applyOrientation(getResources().getConfiguration().orientation);
			}
			if(reloadPending){
				switchListMode(computeListMode());
				bindAdapter(listMode);
				reloadPending = false;
			}else if (isDataStale()) {
				if (getEventList().getRowCount() == 0) {
					loadWithProgress((String) null, (String) null);
				} else {
					updateTitle();
				}
			} else {
				try {
					loadData();
				} catch (Exception e) {
					DialogHelper.showError(e);
				}
			}
			animateZoomControls();
			trackListEvents();			
		}
	}

	/**
	 * GML rows are laid out for a known width. Each layout pass compares the padded list width
	 * with the builder's width and reloads the data when they differ. Example: width 1080 with 16
	 * px padding on each side gives 1048. Storing the width before loadData keeps the next pass
	 * from reloading again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds GML rows once the list width is known
		listReadyLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (listView.getWidth() > 0 && listAdapter instanceof GmlArrayAdapter) {
					int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
					GMLViewBuilder gmlViewBuilder = ((GmlArrayAdapter) listAdapter).getGMLViewBuilder();
					if (gmlViewBuilder.getRootViewWidth() == null || gmlViewBuilder.getRootViewWidth().intValue() != width) {
						gmlViewBuilder.setRootViewWidth(width);
						try {
							loadData();
						} catch (Exception e) {
							DialogHelper.showError(e);
						}
					}
				}
			}
		};
		listView.getViewTreeObserver().addOnGlobalLayoutListener(listReadyLayoutListener);
	}

	/**
	 * removeOnGlobalLayoutListener exists only from Jelly Bean onward; older platforms use the
	 * deprecated removeGlobalOnLayoutListener.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onStop() {
		super.onStop();
		if (AndroidApplicationProvider.isJellyBeanOrLater()) {
			listView.getViewTreeObserver().removeOnGlobalLayoutListener(listReadyLayoutListener);
		} else {
			listView.getViewTreeObserver().removeGlobalOnLayoutListener(listReadyLayoutListener);
		}
		listReadyLayoutListener = null;
	}

	/**
	 * Rounds up, so 161 px at density 2 (80.5) becomes 81 dp.
	 */
	private int pixelsToDp(int pixels){
		return (int)Math.ceil(pixels/screenDensity);
	}

	/**
	 * Every touch on either list goes to the pinch detector, tagged with its source list;
	 * returning false lets the list still scroll and report clicks.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ScrollType scrollType = view == scrolledListView? ScrollType.SCROLLED:ScrollType.FIXED;
		gestureHelper.onTouch(scrollType, event);
		return false;
	}

	/**
	 * Detaches the adapters once more and clears the image loader.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearAdapters();
		imageLoader.clearAll();
	}

	/**
	 * The content view survives and onCreateView reuses it, so onResume must rebind adapters; the
	 * flag asks for that.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearAdapters();
		reloadPending = true;
	}

	/**
	 * Lists the list-level actions plus search and refresh in a plain dialog; the chosen action
	 * runs on the selection of the visible adapter.
	 */
	@Override
	public void showMenuNotImplemented() {
		final List<MenuItem2> titleActions = new ArrayList<MenuItem2>();
		titleActions.addAll(loadContextActions(false));
		titleActions.addAll(collectMenuActions());
		List<String> labels = new ArrayList<String>(titleActions.size());
		for (int i = 0; i < titleActions.size(); i++) {
			labels.add(titleActions.get(i).toString());
		}
		String[] items = new String[labels.size()];
		labels.toArray(items);
		new AlertDialog.Builder(getActivity())
			.setTitle("Select an option")
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					titleActions.get(which).execute(getTapObjectIds(), reloadRunnable());
				}
			}).create().show();
	}

	/**
	 * Last menu event received through updateMenu; onCreate adds its menu items when it is set.
	 */
	private MenuHost.MenuEvent panelState;

	private View zoomControls;

	private ViewGroup zoomInButton;

	private ViewGroup zoomOutButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	    // The view tree is built once and reused. On recreation it is first detached from its old
	    // parent, because Android refuses to add a view that already has a parent.
	    if (contentView != null) {
	        if (contentView.getParent() instanceof ViewGroup) {
	            ((ViewGroup)contentView.getParent()).removeView(contentView);
	        }
	    } else {
	        // A frame root stacks the list and table containers. The zoom controls sit inside the
	        // list container and are hidden when override GML is present. initViews runs before
	        // contentView is assigned.
	        final FrameLayout rootView = new FrameLayout(getActivity());
	        rootView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
			listContainer = (RelativeLayout)inflater.inflate(LayoutResources.panel_list_view, rootView, false);
			listView = ((ListView)listContainer.findViewById(ResourceIds.list));
			headerContainer = ((LinearLayout)listContainer.findViewById(ResourceIds.cHeader));
			footerContainer = ((LinearLayout)listContainer.findViewById(ResourceIds.cFooter));
			listContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			rootView.addView(listContainer);
			tableContainer = inflater.inflate(LayoutResources.panel_list_view_table, rootView, false);
			rootView.addView(tableContainer);
			zoomControls = inflater.inflate(LayoutResources.panel_zoom_controls, listContainer, false);
			zoomInButton = (ViewGroup)zoomControls.findViewById(ResourceIds.button_zoom_in);
			zoomOutButton = (ViewGroup)zoomControls.findViewById(ResourceIds.button_zoom_out);
			listContainer.addView(zoomControls);
			if (!gmlEmpty) zoomControls.setVisibility(View.GONE); 
			initViews();
            contentView = rootView;
        }
        return contentView;
	}

	/**
	 * The title panel starts hidden; onDataChanged shows it once data arrives for this activity.
	 */
	@Override
	public void setPanel(TitleMenuBar panel) {
		super.setPanel(panel);
		hidePanel();
	}

	/**
	 * menuItems and menuActions are filled in step so that an index in one matches the other; the
	 * context entry gets a null action to keep them aligned. Search and refresh get icons, and the
	 * info item appears only without an allowed-ID configuration.
	 */
	private void addMenuItems(Menu menu, boolean isLocal) {
		if (isInactive()) return;
		menuItems = new ArrayList<MenuItem>();
		menuActions = new ArrayList<ModelMenuItem>();
		for (ModelMenuItem action : loadContextActions(false)) {
		    MenuItem menuItem = menu.add(action.toString());
		    menuItem.setOnMenuItemClickListener(this);
		    menuItems.add(menuItem);
		    menuActions.add(action);
	    }
		if (isLocal && loadContextActions().size() > 0) {
		    contextMenuItem = menu.add(new TopMenuItem().toString());
		    contextMenuItem.setOnMenuItemClickListener(this);
		    menuItems.add(contextMenuItem);
		    menuActions.add(null);
		}
	    for (final MenuItem2 action : collectMenuActions()) {        	            
            if (action.getId().equals(REFRESH_ACTION)) {
                refreshMenuItem = menu.add(action.toString());// refresh
                refreshMenuItem.setIcon(loadDrawable(DrawableRes.ic_menu_refresh));
                refreshMenuItem.setOnMenuItemClickListener(this);                            
            } else if (action.getId().equals(SEARCH_ACTION)) {
                searchMenuItem = menu.add(action.toString());// search
                searchMenuItem.setIcon(loadDrawable(DrawableRes.ic_menu_search));
                searchMenuItem.setOnMenuItemClickListener(this);
            }
        }
		
		if(AppConfigProvider.getInstance().getAllowedIds() == null) {
			infoMenuItem = menu.add("Information");
			infoMenuItem.setIcon(loadDrawable(DrawableRes.ic_menu_info_details));
			infoMenuItem.setOnMenuItemClickListener(this);
		}
	}

	/**
	 * Position -1 means no row, so the dialog lists record actions only.
	 */
	private void showContextDialog(){
        showItemActionDialog(-1, true);
    }

	/**
	 * Record-only mode lists record actions. Otherwise it lists the list actions, a context entry
	 * when record actions exist, which reopens the dialog record-only, and then search and
	 * refresh. The chosen action runs on the row's ID, or on an empty list for -1. suppressClicks
	 * clears when an entry is chosen or the dialog is cancelled.
	 */
	private void showItemActionDialog(final int position, boolean recordOnly) {
	    final List<MenuItem2> workingMenuActions = new ArrayList<MenuItem2>();
	    final TopMenuItem contextMenu = new TopMenuItem();
        if (recordOnly) {
            workingMenuActions.addAll(loadContextActions());
        } else {
            workingMenuActions.addAll(loadContextActions(false));
            if (loadContextActions().size() > 0) {
                workingMenuActions.add(contextMenu);
            }
            workingMenuActions.addAll(collectMenuActions());
        }
        
        List<String> menuItems = new ArrayList<String>(workingMenuActions.size());
        for (int i = 0; i < workingMenuActions.size(); i++) {
        	menuItems.add(workingMenuActions.get(i).toString());
		}
        suppressClicks = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle("Select an option")
			.setItems(menuItems.toArray(new String[menuItems.size()]), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					suppressClicks = false; 
			        MenuItem2 menuActionItem = workingMenuActions.get(which);
			        if (menuActionItem == contextMenu) {
			            showContextDialog();
			        } else {
			            ArrayList<String> ids = new ArrayList<String>();
			            if (position != -1) ids.add(((ListRow) getEventList().getRows().get(position)).getRowId());
			            menuActionItem.execute(ids, reloadRunnable());
			        }
			    }
			
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					suppressClicks = false;
				}
			});
		builder.create().show();
	}

	/**
	 * The row ID is added only for a non-negative position with rows present. Built-in IDs are
	 * handled locally: close goes back first and then saves changes. Any other action runs with
	 * the postponed reload.
	 */
	@Override
	public void performAction(MenuItem2 selectedAction, int position) {
		String selectedRowID = null;
		if (position > -1 && getEventList().getRowCount() > 0) 
		{
			selectedRowID = ((ListRow)getEventList().getRows().get(position)).getRowId();
		}
		Runnable postponedRunnable = reloadRunnable();
		if (selectedAction != null) {
			ArrayList<String> ids = new ArrayList<String>();
			if (selectedRowID != null) {
				ids.add(selectedRowID);
			}
			if (selectedAction.getId().equals(REFRESH_ACTION)) {
				updateTitle();
			} else if (selectedAction.getId().equals(SEARCH_ACTION)) {
				startSearch();
			} else if (selectedAction.getId().equals(TITLE_MENU_ACTION)) {
				showMenuNotImplemented();
			} else if (selectedAction.getId().equals(CLOSE_ACTION)) {
				getActivityModel().goBack();
				saveChanges();
			} else { 
				selectedAction.execute(ids, postponedRunnable);
			}
		}
	}	
	
	/**
	 * Same routing as the positional overload, but other actions always receive an empty ID list.
	 */
	@Override
	public void performAction(MenuItem2 selectedAction) {		
		Runnable postponedRunnable = reloadRunnable();
		if (selectedAction != null) {
			ArrayList<String> ids = new ArrayList<String>();
			if (selectedAction.getId().equals(REFRESH_ACTION)) {
				updateTitle();
			} else if (selectedAction.getId().equals(SEARCH_ACTION)) {
				startSearch();
			} else if (selectedAction.getId().equals(TITLE_MENU_ACTION)) {
				showMenuNotImplemented();
			} else if (selectedAction.getId().equals(CLOSE_ACTION)) {
				getActivityModel().goBack();
				saveChanges();
			} else {
				selectedAction.execute(ids, postponedRunnable);
			}
		}
	}
	
	/**
	 * Wraps a menu action keyed on the view controller handle and the activity ID;
	 * collectMenuActions uses it for the search entry.
	 */
	private MenuItem2 createAction(MenuAction menuAction) {		
		return new ServiceMenuItem(menuAction, getActivityModel().getViewControllerHandle(), getActivityId());
	}
	

	@Override
	public String[] getConstants() {
		return constants;
	}

	@Override
	public void appendConstant(String propertyName, String constant) {
		// Not implemented
	}

	@Override
	public void appendProperty(String propertyName, String propertyValue) {
		// Not implemented
	}

	@Override
	public void updateConstant(String key, String newValue) {
		// Not implemented
	}

	@Override
	public void updateProperty(String key, String newValue) {
		// Not implemented
	}

	@Override
	public void onLinkClicked(String url) {
		// Not implemented
	}

	@Override
	public AsyncImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Lazily builds and then reuses the column specs from buildPropertySpecs.
	 */
	@Override
	public Map<String, GMLViewBuilder.GMLPropertySpec> getPropertySpecs() {
		if (propertySpecCache == null) {
			propertySpecCache = buildPropertySpecs();
		}
		return propertySpecCache;
	}

	@Override
	public void onPropertyChanged(String key, Object oldValue, Object newValue) {
		// Not implemented
	}

	@Override
	public void onTextChanged(String text) {

	}

	/**
	 * Acts only when the list is bound, the panel is active and no result is pending. Clearing the
	 * GML root width makes the layout listener rebuild the rows at the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		
		if(this.listReady){
			if(!isInactive()&&!getActivityModel().hasPendingResult()){
				if(listAdapter instanceof GmlArrayAdapter){
					GmlArrayAdapter p = (GmlArrayAdapter)listAdapter;
					p.getGMLViewBuilder().setRootViewWidth(null);
				}
				applyOrientation(conf.orientation);
			}
		}
	}
	
	/**
	 * GML is reloaded for the new orientation every time. The mode switches only without GML, with
	 * the default style, on a small form factor and on a real orientation change. Example: a phone
	 * turning to landscape goes to table unless formListMode is set, while tableListMode always
	 * gives table. lastOrientation advances only when a switch happens.
	 */
	private void applyOrientation(int newOrientation) {
		loadGml();
		boolean defaultStyle = getActionDef().getStyle() == null || getActionDef().getStyle().equals(ListDef.ListStyle.DEFAULT.toString());
		if(gml == null && defaultStyle && lastOrientation != newOrientation && getAppSession().isSmallFormFactor(this.getActivity()) ){
			final String newListMode;
			if(tableListMode || (!formListMode && newOrientation == Configuration.ORIENTATION_LANDSCAPE) ){
				newListMode = "LIST_MODE_TABLE";
			}else{
				newListMode = "LIST_MODE_COMPACT";
			}
			switchListMode(newListMode);
			if(isCompactMode() && gml== null){
				((ZoomListAdapter)listAdapter).onConfigurationChanged(newOrientation);
			}
			lastOrientation = newOrientation;
		}
	}


	@Override
	public void onItemSelected(MenuAction menuDef) {

	}

	/**
	 * Stored for onCreate, which adds the menu items from it.
	 */
	@Override
	public void updateMenu(MenuHost.MenuEvent state) {
	    this.panelState = state;
	}

	@Override
	public void onSpinnerChanged(MultiSelectionSpinner multiSelectionSpinner,String key) {
		
	}

	/**
	 * Reacts only to refreshes for this activity once the view is built and bound. For GML lists,
	 * header and footer are rebuilt and bound to the first row when the application uses it as a
	 * header and rows exist; otherwise they are staged and bound with no row. The panel is hidden
	 * again when the chosen GML marks up the title. Each initialized layout is then refreshed.
	 */
	@Override
	public void onDataChanged(String refreshActivityId) {
		if (getActivityId().equals(refreshActivityId) && contentView != null && !isInactive() && listReady) {
                    showPanel();
                    if(compactInitialized){
                        if (listAdapter instanceof GmlArrayAdapter) {
                            GMLListViewBuilder accessor = ((GmlArrayAdapter) listAdapter).getGMLViewBuilder();
                            ListGML selectedGml = (ListGML) accessor.selectEffectiveGML(gml.getElements());
                            if (selectedGml.markupTitle) hidePanel();
                            ListRow listRow;
                            int rowNum;
                            if (Application2.getInstance().usesFirstRowForHeader()){
                                if(getEventList().getRows() != null && getEventList().getRows().size() > 0 ){
                                    listRow = (ListRow) getEventList().getRows().get(0);
                                    rowNum = 0;
                                }else{
                                    accessor.stageBind(gml, headerContainer, "header");
                                    accessor.stageBind(gml, footerContainer, "footer");
                                    listRow = null;
                                    rowNum = -1;
                                }
                            }else{
                                listRow = null;
                                rowNum = -1;
                            }
                            accessor.newView(new QualifierSet("header"),gml, imageLoader , headerContainer, listContainer);
                            accessor.bindView(gml, headerContainer, getEventList(), listRow, rowNum, "header");
                            accessor.newView(new QualifierSet("footer"),gml, imageLoader , footerContainer, listContainer);
                            accessor.bindView(gml, footerContainer, getEventList(), listRow, rowNum, "footer");
                        }
                        listAdapter.refreshUi();
                    }
                    if(tableInitialized)
                        fixedColumnAdapter.refreshUi();
		}
	}

	/**
	 * Resets the page flag and reloads the visible adapter from the start, with listReady cleared
	 * meanwhile so other callbacks skip.
	 */
	@Override
	public void onDataRefreshed(String refreshActivityId) {
		if (getActivityId().equals(refreshActivityId)) {
		    if (contentView != null && !isInactive()) {
                listReady = false;
    			getAppSession().setPageFlag(getActivityId(), false);
    		    PagedListAdapter currentAdapter = currentAdapter();
    		    currentAdapter.reload(null, null);
    		    listReady = true;
		    }
		}
	}
}
