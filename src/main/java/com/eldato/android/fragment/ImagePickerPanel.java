/*
 * Shows the rows of a data list as a grid of thumbnails with optional captions, lets the user
 * change the column count with zoom buttons or pinch gestures, and runs row actions from taps,
 * long taps and option dialogs. onCreate makes the full-size file cache and the thumbnail loader,
 * and onCreateView builds the frame of loading view, grid and zoom controls once and reuses it
 * afterwards. Column changes go through updateGridLayout, which is run directly or from a one-shot
 * global layout listener and derives thumbSize from the content width. The adapter hands each
 * row's image reference to the thumbnail loader, and the loader's callback raises the shared
 * rowHeight. Data events switch between the loading view and the grid.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Application2;
import app.core.ServerException;
import app.core.base.data.model.ListRow;
import app.controller.DialogController;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.BinaryRef;
import app.dialog.client.MenuAction;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.DialogHelper;
import com.eldato.android.IdFactory;
import com.eldato.android.PinchListener;
import com.eldato.android.PinchZoomDetector;
import com.eldato.android.TipDialog;
import com.eldato.android.WeakObjectCache;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.OpenImageMenuItem;
import com.eldato.android.menu.TopMenuItem;
import com.eldato.android.resources.AnimationRes;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapCallback;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.FileCache;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerPanel extends BaseFragment implements MenuHost, PinchListener, MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, View.OnClickListener
{
    /**
     * Ids are assigned once per class load, so getView can find the image and caption views of a
     * recycled cell with findViewById.
     */
    private static final int imageViewId = IdFactory.nextId();
    private static final int textViewId = IdFactory.nextId();
    /**
     * Static, so the column count is shared by every instance of this panel and outlives any one
     * of them within the process.
     */
    private static int columnCount = 3;

    public static enum ZoomDirection
    {
        ZOOM_IN, ZOOM_OUT;
    }
    /**
     * Upper bound checked by canZoomIn; no path here adds a column once columnCount has reached
     * it.
     */
    private int maxColumnCount = 5;
    /**
     * Starts at 100 dp square, then updateGridLayout sets both sides to content width divided by
     * columns. It is the target size passed to the thumbnail loader and the width of each image
     * view.
     */
    private Point thumbSize = new Point(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(100));

    private PinchZoomDetector gestureHelper;
    
    private GridView gridView;
    private View loadingView;
    private View zoomControls;
    
    private ViewGroup zoomInButton;
    private ViewGroup zoomOutButton;
    
    private MenuItem refreshMenuItem;
    private MenuItem openMenuItem;
    private MenuItem infoMenuItem;
    
    private List<MenuItem> actionMenuItems;
    private List<ModelMenuItem> actionList;

    private MenuItem optionsMenuItem;
    
    private Animation fadeOutAnimation;
    
    /**
     * These two flags record each button's current state, so enableZoomButton and
     * disableZoomButton animate only when the state really changes.
     */
    private boolean zoomInEnabled;
    private boolean zoomOutEnabled;
    private AsyncImageLoader thumbnailLoader;

    /**
     * When set, the next updateGridLayout installs a fresh adapter; updateGridLayout clears it on
     * every run.
     */
    private boolean needsLayout;
    
    /**
     * Cleared by onDataRefreshed for the length of a refresh so that onDataChanged ignores loads
     * in that window.
     */
    private boolean refreshEnabled = true;
    
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Starts as the WRAP_CONTENT constant, which is negative, so the first loaded bitmap is always
     * taller than it. Example: the first thumbnail with h = 200 triggers a refresh and sets
     * rowHeight to 200; later thumbnails with h of 200 or less are shown directly.
     */
    private int rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private FileCache fullSizeCache;
	
	/**
	 * Pixel padding applied to all four sides of every thumbnail image view.
	 */
	private int thumbPadding = 8;
	
    /**
     * True once the grid has reached maxColumnCount. Callers add a column only while it is false.
     * Example: with 4 columns it is false, a zoom-in makes 5, and it turns true, so the zoom-in
     * button is disabled.
     */
    private boolean canZoomIn()
    {
        return columnCount >= maxColumnCount;
    }

    /**
     * True at one column or fewer. Callers remove a column only while it is false, so these paths
     * keep at least one column.
     */
    private boolean canZoomOut()
    {
        return columnCount <= 1;
    }
    
    /**
     * Context items for the form model's own menu action, keyed by its source, with select false.
     * showItemOptions uses the size of this list to decide whether to offer the extra top item.
     */
    private List<ModelMenuItem> loadOptions()
    {
        MenuAction menuAction = getFormContext().getModel().getMenuAction();
        String navRequest = Application2.keyOf(getFormContext().getModel().getSource());
        return getActivityModel().getContextMenuItems(menuAction, navRequest, false);
    }

    /**
     * Reads rows straight from the event list by position instead of through getItem, so the grid
     * always reflects the current list.
     */
    private class ImageAdapter extends BaseAdapter
    {
        private Context context;

        public ImageAdapter(Context c)
        {
            context = c;
        }

        public int getCount()
        {
            // Any exception while reading the row count yields 0, so the grid shows as empty
            // instead of failing.
            int count = 0;
            try
            {
                count = getEventList().getRowCount();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return count;
        }

        /**
         * getItem and getItemId return placeholders; getView and the click handlers look rows up
         * by position themselves.
         */
        public Object getItem(int arg0)
        {
            return null;
        }

        public long getItemId(int arg0)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ListRow row = (ListRow) getEventList().getRows().get(position);
            BinaryRef imageData = null;
            String descText = null;
            // The caption column is optional. A missing column or a null value gives an empty
            // string, which hides the caption below.
            if (getFilterDef().getDescription() != null)
            {
                descText = (String) row.getValue(getFilterDef().getDescription());
            }

            if (descText == null)
            {
                descText = "";
            }

            // The url column may hold a String, which is wrapped in a BinaryRef, or a BinaryRef.
            // Any other value leaves imageData null, and the image is cleared.
            Object rowValue = row.getValue(getFilterDef().getUrl());
            if (rowValue instanceof String)
            {
            	imageData = new BinaryRef((String) rowValue);
            }
            else if (rowValue instanceof BinaryRef)
            {
                imageData = (BinaryRef) rowValue;
            }

            LinearLayout cellView = null;
            final ImageView imageLoader;
            TextView textLoader;
            if (convertView == null)
            {
                cellView = new LinearLayout(getActivity());
                cellView.setOrientation(LinearLayout.VERTICAL);
                cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                imageLoader = new ImageView(context);
                imageLoader.setId(imageViewId);
                // Each new image view is registered with WeakObjectCache under a fixed label.
                WeakObjectCache.getInstance().register("ImageView (ImagePickerPanelActivity)", imageLoader);
                imageLoader.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageLoader.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
                cellView.addView(imageLoader);

                textLoader = new TextView(getActivity());
                textLoader.setId(textViewId);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
                textParams.bottomMargin = DisplayUtils.dpToPx(12);
                cellView.addView(textLoader, textParams);

                // Visibility is set here for a new cell, and again below for every row so that a
                // recycled cell matches its current row.
                if (descText.length() == 0)
                {
                    textLoader.setVisibility(View.GONE);
                }
                else
                {
                    textLoader.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // For a recycled cell, only the child views are looked up. Caption, image and size
                // are all reset below for the new row.
                cellView = (LinearLayout) convertView;
                imageLoader = (ImageView) cellView.findViewById(imageViewId);
                textLoader = (TextView) cellView.findViewById(textViewId);
            }
            if (imageData != null)
            {
                // This task streams this row's binary to a file. It goes to the loader with the
                // request, and the loader decides when it runs.
                Runnable r = createLoadTask(imageData, row.getRowId());
                class ImageViewWrapper implements BitmapCallback
                {
                    private ImageView target;

                    public ImageViewWrapper(ImageView target)
                    {
                        this.target = target;
                    }

                    private void setBitmap(Bitmap bitmap)
                    {
                        // Results that arrive after the panel has gone inactive are dropped, so
                        // the views are not touched.
                        if (!isInactive())
                        {
                            BitmapDrawable bd = null;
                            if (bitmap == null)
                            {
                                target.setImageDrawable(null);
                            }
                            else
                            {
                                // h is the smaller of the bitmap's own height and the height
                                // BitmapHelper.scaleValue gives for this bitmap at the thumbnail
                                // width.
                                int h = Math.min(bitmap.getHeight(),
                                        BitmapHelper.scaleValue(bitmap.getWidth(), bitmap.getHeight(), thumbSize.x));
                                // A taller image is not shown here. The adapter is notified, and
                                // rowHeight is raised just after, so the cells rebuilt on the next
                                // pass take the new height and request the image again.
                                if (h > rowHeight)
                                {
                                    refreshAdapter();
                                }
                                else
                                {
                                    Resources res = AndroidApplicationProvider.getInstance().getActivityContext().getResources();
                                    bd = new BitmapDrawable(res, bitmap);
                                    target.setImageDrawable(bd);
                                }
                                // rowHeight only grows here; only updateGridLayout resets it.
                                rowHeight = Math.max(rowHeight, h);
                            }
                        }
                    }

                    @Override
                    public void onLoadComplete(Bitmap bitmap)
                    {
                        setBitmap(bitmap);
                    }

                    @Override
                    public void onPreview(Bitmap bitmap)
                    {
                        setBitmap(bitmap);
                    }

                    @Override
                    public void showPlaceholder()
                    {
                    }

                    @Override
                    public Object getTag()
                    {
                        return target;
                    }

                }
                // The callback holds this cell's image view, so the result goes to whichever row
                // the cell shows when the result arrives.
                thumbnailLoader.loadImage(imageData, r, new ImageViewWrapper(imageLoader), thumbSize);
            }
            else
            {
                // A row with no image clears the view, so a recycled cell does not keep the
                // previous row's picture.
                imageLoader.setImageDrawable(null);
            }

            textLoader.setText(descText);
            textLoader.setVisibility(descText.length() == 0 ? View.GONE : View.VISIBLE);

            // The image view is thumbnail width by rowHeight. While rowHeight is still
            // WRAP_CONTENT, the height follows the content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize.x, rowHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            imageLoader.setLayoutParams(params);

            return cellView;
        }
    }

    /**
     * Exceptions while streaming are printed and swallowed, so a failed row leaves the load to the
     * loader's own handling.
     */
    private Runnable createLoadTask(final BinaryRef binaryRef, final String rowKey)
    {
        return new Runnable()
        {
            public void run()
            {
                try
                {
                	LargeBinaryPresenter.streamBinaryToFile(getEventList().getSource(), binaryRef, getFilterDef().getUrl(), rowKey);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called once, from onCreateView, after the grid and zoom buttons are inflated and before
     * contentView is assigned.
     */
    private void initViews()
    {
        ImageAdapter ia = new ImageAdapter(getActivity());
        gridView.setAdapter(ia);
        gridView.setClickable(true);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);        
        zoomInEnabled = true;
        zoomOutEnabled = true;
        
        // showView, onResume and onConfigurationChanged add this listener; updateGridLayout
        // removes it, so each addition yields one layout update.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                updateGridLayout();
            }
        };
        
        PinchZoomDetector.ZoomStep defaultStep = PinchZoomDetector.ZoomStep.superCourse;
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchListener(this);
        // Grid touches reach this detector through onTouch, and it reports pinches back to this
        // panel's PinchListener methods.
        gestureHelper = new PinchZoomDetector(getActivity(), this, defaultStep);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), AnimationRes.panel_zoom_controls_fade_out);
    }

    /**
     * Example: content width 1080 with 3 columns gives 360 by 360 thumbnails. A column count of 0
     * is treated as 1 to avoid dividing by zero.
     */
    private void updateGridLayout()
    {
    	// rowHeight is reset so that bitmaps at the new width raise it again from the start.
    	rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    	int oldWidth = thumbSize.x;
        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        int columns = columnCount == 0 ? 1 : columnCount;
        // Both sides use the width, so thumbnails stay square. contentView must already be laid
        // out, or the width is 0.
        int width = contentView.getWidth() / columns;
        int height = contentView.getWidth() / columns;
        thumbSize = new Point(width, height);
        gridView.setNumColumns(columns);
        gridView.setColumnWidth(thumbSize.x);
        // Cached thumbnails were sized for the old width, so they are dropped when the width
        // changes.
        if (oldWidth != thumbSize.x)
        	thumbnailLoader.clearMemoryCache();
        // A fresh adapter makes the grid rebuild every cell with the new sizes.
        if (needsLayout)
        {
            ImageAdapter ia = new ImageAdapter(getActivity());
            gridView.setAdapter(ia);
        }
        needsLayout = false;
    }

    @Override
    protected List<MenuItem2> getMenuItems()
    {
        List<MenuItem2> allItems = new ArrayList<MenuItem2>();
        List<ModelMenuItem> menuItems = loadActions(true);
        allItems.addAll(menuItems);
        return allItems;
    }

    /**
     * Row -1 means no row; with selectAllOnly the dialog lists only the form-level options.
     */
    private void showOptionsDialog()
    {
        showItemOptions(-1, true);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fullSizeCache = createFullSizeCache(getActivity());		
		if (thumbnailLoader == null) 
		{
			thumbnailLoader = new AsyncImageLoader(getActivity(), thumbSize);
			getAppSession().setPageFlag(getActivityId(), true);
		}
	}
	
	/**
	 * Public and static, so other code can open the same full-size cache; this panel passes it to
	 * OpenImageMenuItem.
	 */
	public static FileCache createFullSizeCache(Context context) {
		return new FileCache(context, 3, "CvImageCacheFullSize");
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A retained contentView is detached from its old parent first, because a view can have
		// only one parent and returning it attached would fail.
		if (this.contentView != null) {
			if (this.contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
			}
		} else {
			FrameLayout layout = new FrameLayout(getActivity());
			layout.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this
					.getPaddingBottom());
			// Children are added as loading view, grid, then zoom controls; in a FrameLayout later
			// children draw on top, so the controls sit over the grid.
			this.loadingView = inflater.inflate(LayoutResources.panel_details_loading, layout, false);
			layout.addView(loadingView);
			gridView = (GridView) inflater
					.inflate(LayoutResources.panel_image_picker_grid, layout, false);
			layout.addView(gridView);
			zoomControls = inflater.inflate(LayoutResources.panel_zoom_controls,
					layout, false);
			zoomInButton = (ViewGroup) zoomControls.findViewById(ResourceIds.button_zoom_in);
			zoomOutButton = (ViewGroup) zoomControls.findViewById(ResourceIds.button_zoom_out);
			layout.addView(zoomControls);
			initViews();
			this.contentView = layout;
		}

		return this.contentView;
	}
	
	/**
	 * Only the loading view or the grid is ever shown. Showing the grid also queues a layout
	 * update for when it is next laid out.
	 */
	private void showView(View viewToShow) {
		if (viewToShow == loadingView) {
			viewToShow.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			this.loadingView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);			
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);			
		}
	}
	
	private void clearAdapter()
    {
		if (gridView != null) gridView.setAdapter(null);
    }
	
	/**
	 * No-op when there is no grid or no adapter yet, so image callbacks and pinch handlers may
	 * call it at any time.
	 */
	private void refreshAdapter()
    {
		if (gridView != null && gridView.getAdapter() != null)
			((ImageAdapter)gridView.getAdapter()).notifyDataSetChanged();
    }

	private void showZoomControls() 
    {
        // The fade-out begins 2000 ms after start, so the controls stay visible briefly after each
        // use.
        fadeOutAnimation.setStartOffset(2000);
        zoomControls.startAnimation(fadeOutAnimation);
    }

    /**
     * Scans the select-mode actions. With select false, each "#refresh" entry yields at most one
     * refresh item; with select true, each "#openImage" entry yields at most one image-open item.
     * Any other action id adds nothing.
     */
    private List<MenuItem2> buildActionItems(boolean select)
    {
        boolean addedRefresh = false;
        boolean addedOpen = false;
        List<MenuItem2> allItems = new ArrayList<MenuItem2>();
        List<ModelMenuItem> actions = loadActions(true);
        for (ModelMenuItem item : actions)
        {
            if (!select && item.getItem().getActionId().equals("#refresh"))
            {
                if (!addedRefresh)
                {
                    allItems.add(createRefreshItem());
                    addedRefresh = true;
                }
            }
            else if (select && item.getItem().getActionId().equals("#openImage"))
            {
                if (!addedOpen)
                {
                    OpenImageMenuItem item2 = new OpenImageMenuItem(this.getFilterDef().getUrl(), item.getItem().getLabel(), this
                            .getActivityModel().getViewControllerHandle(), this.getActivityId(), fullSizeCache);
                    allItems.add(item2);
                    addedOpen = true;
                }
            }
        }
        return allItems;
    }

    private List<ModelMenuItem> loadActions(boolean select)
    {
        MenuAction menuAction = getEventList().getMenuAction();
        String navRequest = getActivityId();
        return getActivityModel().getContextMenuItems(menuAction, navRequest, select);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        clearAdapter();
    	fullSizeCache.clear();
        thumbnailLoader.clearAll();
        thumbnailLoader = null;
        System.gc();
    }
    
	@Override
	public void onResume() {
        super.onResume();
        // An inactive panel does nothing on resume. Otherwise, stale data reloads and fresh data
        // gets one relayout with a new adapter.
        if (!isInactive()) {
        	if (isDataStale()) {
                // Stale data shows the loading view and reloads. onDataChanged then switches back
                // to the grid.
                showView(loadingView);
                loadWithProgress((String) null, (String) null);
        	} else {
                needsLayout = true;
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        	}
    		// The full-size cache is emptied on every active resume, whichever branch ran.
    		fullSizeCache.clear();
            showZoomControls();
        }
	}
	
	@Override
	public void showMenuNotImplemented()
    {
        List<Object> items = new ArrayList<Object>();
        List<MenuItem2> selectItems = buildActionItems(true);
        items.addAll(selectItems);
        List<ModelMenuItem> actions = loadActions(false);
        items.addAll(actions);
        List<MenuItem2> actionItems = buildActionItems(false);            
        items.addAll(actionItems);
        ArrayList<String> caps = new ArrayList<String>(items.size());
        for (int j = 0; j < items.size(); j++)
        {
            caps.add(((MenuItem2) items.get(j)).toString());
        }
        String[] values = new String[caps.size()];
        caps.toArray(values);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Select an option");
        builder.setItems(values, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                MenuItem2 item = (MenuItem2) items.get(which);
                ArrayList<String> rowValues = new ArrayList<String>();
                rowValues.add(null);
                item.execute(rowValues, reloadRunnable());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

	@SuppressLint("NewApi") 
    private void disableZoomButton(final View button, ZoomDirection direction)
    {
        if (button != null)
        {
            final AlphaAnimation disableAlpha = new AlphaAnimation(1, 0.1f);
            disableAlpha.setDuration(100);
            disableAlpha.setFillAfter(true);            
            if (direction == ZoomDirection.ZOOM_IN)
            {
                if (zoomInEnabled)
                {
                    button.startAnimation(disableAlpha);
                }
                zoomInEnabled = false;
            }
            else
            {
                if (zoomOutEnabled)
                {
                    button.startAnimation(disableAlpha);
                }
                zoomOutEnabled = false;
            }
            button.setEnabled(false);
            Log.d("Zoom", "Zoom disabled");
        }
    }
    
	@SuppressLint("NewApi") 
	private void enableZoomButton(final View button, ZoomDirection direction)
    {
        if (button != null)
        {
            final AlphaAnimation disableAlpha = new AlphaAnimation(0.1f, 1);
            disableAlpha.setDuration(100);
            disableAlpha.setFillAfter(true);
            if (direction == ZoomDirection.ZOOM_IN)
            {
                if (!zoomInEnabled)
                {
                    button.startAnimation(disableAlpha);
                }
                zoomInEnabled = true;
            }
            else
            {
                if (!zoomOutEnabled)
                {
                    button.startAnimation(disableAlpha);
                }
                zoomOutEnabled = true;
            }
            button.setEnabled(true);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        needsLayout = true;
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    @SuppressLint("NewApi") 
	public void onClick(View btn)
    {
        zoomControls.animate().cancel();
        if (btn.getId() == ResourceIds.button_zoom_in && zoomInEnabled) 
        {
        	TipDialog.showTip("IMAGE_LIST_VIEW_ZOOM");
            if (!canZoomIn()) 
            {
                columnCount += 1;
                updateGridLayout();
                refreshAdapter();
            }
            if (canZoomIn()) 
            {
                disableZoomButton(zoomInButton, ZoomDirection.ZOOM_IN);
            }
            enableZoomButton(zoomOutButton, ZoomDirection.ZOOM_OUT);
            showZoomControls();
        }
        else if (btn.getId() == ResourceIds.button_zoom_out && zoomOutEnabled) 
        {
        	TipDialog.showTip("IMAGE_LIST_VIEW_ZOOM");
            if (!canZoomOut()) 
            {
                columnCount -= 1;
                updateGridLayout();
                refreshAdapter();
            }
            if (canZoomOut()) 
            {
                disableZoomButton(zoomOutButton, ZoomDirection.ZOOM_OUT);
            }
            enableZoomButton(zoomInButton, ZoomDirection.ZOOM_IN);
            showZoomControls();
        }
    }

    /**
     * whichRow -1 means no row. With selectAllOnly, the dialog lists only the form options.
     * Otherwise it lists image-open, plain actions, the top item when form options exist, then
     * refresh.
     */
    private void showItemOptions(final int whichRow, boolean selectAllOnly)
    {
        List<Object> items = new ArrayList<Object>();
        TopMenuItem refreshItem = new TopMenuItem();
        if (selectAllOnly) {
        	items.addAll(loadOptions());
        } else {
            List<MenuItem2> selectItems = buildActionItems(true);
            items.addAll(selectItems);
            List<ModelMenuItem> actions = loadActions(false);
            items.addAll(actions);
            if (loadOptions().size() > 0) 
            {
            	items.add(refreshItem);
            }
            List<MenuItem2> actionItems = buildActionItems(false);            
            items.addAll(actionItems);
        }
        ArrayList<String> caps = new ArrayList<String>(items.size());
        for (int j = 0; j < items.size(); j++)
        {
            caps.add(((MenuItem2) items.get(j)).toString());
        }
        String[] values = new String[caps.size()];
        caps.toArray(values);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Select an option");
        builder.setItems(values, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                MenuItem2 item = (MenuItem2) items.get(which);
            	// The top item is matched by identity; choosing it opens the form-options dialog
            	// instead of running an action.
            	if (item == refreshItem) {
            		showOptionsDialog();
            	}
            	else {	
	                String rowValue = null;
	                // The chosen item gets a one-element list holding the row id, or null when no
	                // row applies.
	                if (whichRow != -1)
	                {
	                    rowValue = ((ListRow) getEventList().getRows().get(whichRow)).getRowId();
	                }
	                ArrayList<String> rowValues = new ArrayList<String>();
	                rowValues.add(rowValue);
	                item.execute(rowValues, reloadRunnable());
            	}
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onDown(MotionEvent arg0)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0)
    {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0)
    {
        return false;
    }

    @Override
    public String getSubtitle() {
		return (this.getFilterDef() == null) ? null :this.getFilterDef().getTitle();
    }

	@Override
	public void updateMenu(MenuEvent event) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item == this.refreshMenuItem) {
			updateTitle();
			return true;
		} else if (item == this.optionsMenuItem) {
			showOptionsDialog();
			return true;
		} else if (item == this.infoMenuItem) {
			AlertDialog.Builder b = new AlertDialog.Builder(this.getActivity()).setTitle("Information")
					.setIcon(getResources().getDrawable(DrawableRes.ic_dialog_info)).setPositiveButton(
							"Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
			b.setMessage("This list supports a context menu which may be opened by long tapping on the list item.");
			AlertDialog a = b.create();
			a.show();
			return true;
		} else if (item == this.openMenuItem) {
			OpenImageMenuItem.showSelectImageError();
			return true;
		} else {
			int i = 0;
			for (MenuItem mItem : this.actionMenuItems) {
				if (item == mItem) {
					ModelMenuItem mm = actionList.get(i);
					mm.executeAll(reloadRunnable());
					return true;
				}
				i++;
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
        gestureHelper.onTouch(null, arg1);
		return false;
	}

    @Override
    public void onPinchStart(Object source, Point center, Point dist)
    {
        Log.d("viewer0","Pinch start");
    }
    
    @Override
    public void onPinchZoomOut(Object source, Point destination, Point start, double distance)
    {
        if (!canZoomOut()) 
        {
            columnCount -= 1;
            updateGridLayout();
            refreshAdapter();
        }
    }
    
    @Override
    public void onPinchZoomIn(Object source, Point destination, Point start, double distance)
    {
        if (!canZoomIn()) 
        {
            columnCount += 1;
            updateGridLayout();
            refreshAdapter();
        }
    }

    @Override
    public void onPinchEnd(Object source)
    {
        Log.d("viewer0","Pinch end");
        // A refresh posted 5 ms later lets the grid redraw after the gesture completes.
        final ImagePickerPanel panel = this;
        contentView.postDelayed(new Runnable() {
            
            public void run()
            {
                panel.refreshAdapter();
            }
        }, 5);
    }
    
	@Override
	public void onDataChanged(String viewId) {
        // This only acts for this panel's own list, when a view exists and the panel is active. It
        // is skipped while onDataRefreshed has the refresh in progress.
        if (this.getActivityId().equals(viewId)
                && contentView != null
                && !this.isInactive()
                && this.refreshEnabled
                )
        {
            showView(gridView);
            this.needsLayout = true;
            updateGridLayout(); 
        }
	}
    
	@Override
	public void onDataRefreshed(String viewId) {
        if (this.getActivityId().equals(viewId)
                && contentView != null
                && !this.isInactive())
        {
            // refreshEnabled is cleared around the refresh so that onDataChanged ignores loads
            // until the data source and thumbnail loader have been reset.
            this.refreshEnabled = false;
            // Clearing the page flag and refetching happen with refreshEnabled off. A fetch error
            // is shown in a dialog, and the thumbnail loader is still cleared and refreshEnabled
            // restored.
            this.getAppSession().setPageFlag(this.getActivityId(), false);
            try {
                this.getDataSource().fetchRows(2, 99999999);
            } catch (Exception e) {
                DialogHelper.showError(e);
            }
            thumbnailLoader.clearAll();
            this.refreshEnabled = true;
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!gestureHelper.isPinching() && !gestureHelper.isPinching())
        {
        	final int whichRow = position;
            String actionId = getEventList().getMenuAction().getActionId();
            if (actionId != null) {
            	if (actionId.equals("#openImage")) {
            		// The row-count check keeps an empty list from being indexed.
            		if (getEventList().getRowCount() > 0) {
    	        	    List<ListRow> rows = getEventList().getRows();
    	        	    ListRow row = rows.get(whichRow);
	                	OpenImageMenuItem item2 = new OpenImageMenuItem(this.getFilterDef().getUrl(), "Open", this
	                            .getActivityModel().getViewControllerHandle(), this.getActivityId(), fullSizeCache);
	    	            ArrayList<String> rowValues = new ArrayList<String>();
	    	            rowValues.add(row.getRowId());
	    	            item2.execute(rowValues, null);
            		}
            	} else {
	    			DialogHelper.runWithProgressMessage(new Runnable() {
	    	    	    public void run() {
	    	    	    	try {
	    	    	    		String rowKey = ((ListRow) getEventList().getRows().get(whichRow)).getRowId();
	                	        ArrayList<String> selected = new ArrayList<String>();
	                	        selected.add(rowKey);
	    	    	    		((DialogController) getActivityModel().getViewController()).executeActionFor(getRecordSet().getModelKey(), actionId, selected);
	    	    	        } catch(Throwable t) {
	    	    	            t.printStackTrace();
	    	    	            DialogHelper.showError(t);
	    	    	        }
	    	    	    }
	    	        }, getEventList().findNode(actionId).getLabel(), DialogHelper.buildingPageMessage);
            	}
	        }
	        else
	        {
	            showItemOptions(position, false);
	        }
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!gestureHelper.isPinching() && getEventList().getRowCount() > 0)
        {
            showItemOptions(position, false);
        }
        return true;
	}
}
