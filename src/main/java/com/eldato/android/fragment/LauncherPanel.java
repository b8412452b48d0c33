/*
 * A fragment that lays out launcher entries as a grid of tappable tiles inside a vertically
 * centred, scrollable table. The entries come from the hosting HomePageActivity by panel key. Tile
 * size, column count, icon size and label height are computed first, and the rows are then built
 * from them. A rebuild happens on resume and on data changes, and the table is emptied on pause. A
 * tap pulses the tile and passes that entry to the launcher controller. Two layout listeners
 * restore the saved scroll position once rows exist and re-centre the table after each layout
 * pass.
 */
package com.eldato.android.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.dialog.client.WorkbenchDef;
import app.dialog.client.WorkbenchInfo;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CrashReporter;
import com.eldato.android.DialogHelper;
import com.eldato.android.activity.ActivityController;
import com.eldato.android.activity.HomePageActivity;
import com.eldato.android.controller.BrandingDownloadLauncher;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.LauncherBitmapCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class LauncherPanel extends BaseFragment implements MenuItem.OnMenuItemClickListener {

    /**
     * Lets a throwaway label be measured with no size limit; the width set on it through setWidth
     * still decides where the text wraps.
     */
    private static final int UNSPECIFIED_SPEC = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

    private ScrollView scroller;
    private TableLayout tableLayout;

    private Integer backgroundColor;
    private int columns;
    private int gap;
    private int padding;
    private boolean smallText;
    /**
     * Starts at 32 and only grows, to the largest intrinsic size of the cached icon bitmaps that
     * loadIcons finds.
     */
    private int iconSize = 32;
    private String panelKey;
    private boolean iconsLoaded;
    private String title;
    private Integer textColor;
    private int labelHeight;
    private int tileSize;

    private Integer smallScreenSize;
    private Integer mediumScreenSize;
    private Integer largeScreenSize;

    /**
     * The top and bottom margin last applied by centerTable, kept so the layout params change only
     * when the value changes.
     */
    private int verticalOffset;
    private boolean compact;
    /**
     * A value of -1 means there is no scroll position to restore.
     */
    private int savedScrollY =- 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreations. A view can have only one parent, so it is
        // detached from the old container before it is returned. The listeners are registered only
        // on the first inflate.
        if(contentView != null) {
            if(contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(LayoutResources.panel_launcher_list, container, false);
            contentView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            scroller = (ScrollView) contentView.findViewById(ResourceIds.cLauncherScroller);
            scroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Restores the position once, and only after rows exist; before that the
                    // scroll would be clamped to an empty table.
                    if(tableLayout.getChildCount() > 0 && savedScrollY > -1) {
                        scroller.scrollTo(0, savedScrollY);
                        savedScrollY = -1;
                    }
                }
            });
            this.tableLayout = (TableLayout) contentView.findViewById(ResourceIds.cTableLayout);
            this.tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onLayoutReady();
                }
            });
        }
        return contentView;
    }

    private void onLayoutReady() {
        centerTable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(finishActivityIfNeeded()) {
            return;
        }

        // Small form factors always get the 15sp label size from labelTextSize.
        this.smallText = getAppSession().isSmallFormFactor(getActivity());
        this.gap = DisplayUtils.dpToPx(10);
        this.padding = DisplayUtils.dpToPx(5);
    }

    public void setPanelData(ActivityController panelModel, String panelKey, String title, Integer backgroundColor, Float tileSize, Integer smallScreenSize, Integer mediumScreenSize, Integer largeScreenSize, boolean compact, Integer textColor) {
        setActivityModel(panelModel);
        this.panelKey = panelKey;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.compact = compact;
        this.textColor = textColor;
        this.smallScreenSize = smallScreenSize;
        this.mediumScreenSize = mediumScreenSize;
        this.largeScreenSize = largeScreenSize;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void updateMenu(MenuHost.MenuEvent menuEvent) {
        // Nothing to add
    }

    @Override
    public void onDataChanged(String s) {
        // Skips the rebuild while an update is pending, while the fragment is detached, or while
        // the model is not ready.
        boolean myDataChanged = getLauncherModel().isPendingUpdate() || getActivity() == null || getActivityModel().isNotReady();
        if(!myDataChanged) {
            refresh();
        }
    }

    @Override
    public void onDataRefreshed(String s) {

    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns and padding for the new screen width before the data is reloaded.
        layoutTiles();

        try {
            loadData();
        } catch(Exception e) {
            DialogHelper.showError(e);
        }
    }

    private void centerTable() {
        int offset = verticalOffset;
        int scrollerHeight = scroller.getHeight();
        int gridHeight = this.tableLayout.getHeight();
        // Worked example: a scroller 1000 px high and a table 600 px high give a margin of 200 px
        // above and below.
        if(gridHeight < scrollerHeight) {
            this.verticalOffset = (scrollerHeight-gridHeight)/2;
        } else {
            this.verticalOffset = 0;
        }
        // Setting the params requests another layout, which fires this listener again, so the
        // params are only written when the offset actually changes.
        if(offset != this.verticalOffset) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.tableLayout.getLayoutParams();
            params.setMargins(0, this.verticalOffset, 0, this.verticalOffset);
            this.tableLayout.setLayoutParams(params);
        }
    }

    private void layoutTiles() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int minDimension = Math.min(screenWidth, screenHeight);
        tileSize = computeTileSize();
        // Worked example, with gap = 30: minDimension 720 and a computed tile of 400 gives 800 >
        // 720, so tileSize = 360 - 90 = 270 and columns = (720 - 30) / 300 = 2. Only two columns
        // are forced; the final tileSize = 360 - 3*30 = 270.
        if(tileSize*2 > minDimension) {
            // Two tiles don't fit across the shorter screen side
            tileSize = minDimension/2 - 3*gap;
            columns = (screenWidth - gap) / (tileSize + gap);
            columns = Math.max(columns, 2);// available cols
            tileSize = minDimension/2 - (columns+1)*gap;
            tableLayout.setPadding(0, 0, 0, 0);
        } else {
            columns = computeColumns(screenWidth, tileSize); // available cols
            // Worked example: width 1080, tile 300, gap 30 and 3 columns give a grid of 960 px
            // wide, so 60 px of padding is added on each side to centre it.
            int RHStable = tileSize*columns + (columns-1)*gap;
            int plPad = (screenWidth - RHStable)/2;
            tableLayout.setPadding(plPad, 0, plPad, 0);
        }
        // This depends on tileSize just computed, since the label width and text size both follow
        // from it.
        labelHeight = measureLabelHeight();
    }

    private int labelTextSize() {
        // Returns 20 only when the form factor is not small and the tile is at least 200dp;
        // otherwise it returns 15.
        return (! smallText && 200 <= DisplayUtils.pxToDp(tileSize)) ? 20 : 15;
    }

    /**
     * Measures each non-empty name with the same text size, and a width close to the one a tile
     * label gets, so that every tile can reserve the tallest label height. It returns 0 when there
     * are no items or all names are empty.
     */
    private int measureLabelHeight() {
        int maxLabelHeight = 0;
        for(int i = 0; i < getLauncherItems().size(); i++) {
            WorkbenchInfo wbInfo = getLauncherItems().get(i);
            TextView tempLabel = new TextView(getActivity());
            tempLabel.setWidth(tileSize - padding*2 - gap*2);
            tempLabel.setTextSize(labelTextSize());
            if(wbInfo.getName().length() > 0) {
                tempLabel.setText(wbInfo.getName());
                tempLabel.measure(UNSPECIFIED_SPEC, UNSPECIFIED_SPEC);
                maxLabelHeight= Math.max(maxLabelHeight, tempLabel.getMeasuredHeight());
            }
        }
        return maxLabelHeight;
    }

    private BrandingDownloadLauncher getLauncherModel() {
        return (BrandingDownloadLauncher) getActivityModel().getViewController();
    }

    private int computeTileSize() {
        // Each form factor check falls through to the next one when its configured size is null.
        // The configured dp value is scaled by 1.4 (for example 100 becomes 140dp), and if nothing
        // matches the activity default is used.
        if(AndroidApplicationProvider.getInstance().isSmallFormFactor(getActivity())) {
            if(smallScreenSize != null) {
                return DisplayUtils.dpToPx((int)(smallScreenSize.intValue() * 1.4f));
            }
        }
        if(AndroidApplicationProvider.getInstance().isMediumFormFactor(getActivity())) {
            if(mediumScreenSize != null) {
                return DisplayUtils.dpToPx((int)(mediumScreenSize.intValue() * 1.4f));
            }
        }
        if(AndroidApplicationProvider.getInstance().isLargeFormFactor(getActivity())) {
            if(largeScreenSize != null) {
                return DisplayUtils.dpToPx((int)(largeScreenSize.intValue() * 1.4f));
            }
        }
        return HomePageActivity.getDefaultTileSize();
    }

    @SuppressWarnings("deprecation")
    private void loadIcons(List<WorkbenchInfo> launcherItems) throws FileNotFoundException {
        // Runs once per fragment instance, because iconsLoaded is set true and never reset in this
        // class.
        if(!iconsLoaded) {
            AndroidApplicationProvider.getInstance().isXhdpi();
            AndroidApplicationProvider.getInstance().isHdpi();
            for(int i = 0; i < launcherItems.size(); i++) {
                String iconBase = launcherItems.get(i).getIconBase();
                // The bundled brand icon is skipped, so only cached bitmaps can raise iconSize
                // above its current value.
                if(iconBase != null && iconBase.length() > 0 && !iconBase.equals("eldato")) {
                    Bitmap bitmap = LauncherBitmapCache.getBitmap(iconBase, new Point(this.computeTileSize(),this.computeTileSize()));
                    if(bitmap != null) {
                        BitmapDrawable lDrawable = new BitmapDrawable(getResources(), bitmap);
                        this.iconSize = Math.max(Math.max(lDrawable.getIntrinsicHeight(), lDrawable.getIntrinsicWidth()), this.iconSize);
                    }
                }
            }
            iconsLoaded = true;
        }
    }

    private void refresh() {
        rebuildTable();
    }

    private void rebuildTable() {
        // Old tiles are removed first, because the rows below are appended to the table.
        tableLayout.removeAllViews();

        // These breadcrumbs record the panel key, the message count and the launcher image and its
        // action count at each stage, so a crash log shows how far the rebuild got.
        CrashReporter.logBreadcrumb(describeState("1"));

        try{
            loadIcons(getLauncherItems());

            CrashReporter.logBreadcrumb(describeState("2"));
        }catch(IOException ignored){
            ignored.printStackTrace();
        }
        // This must come after loadIcons, since createTile reads iconSize together with the
        // tileSize, columns and labelHeight set here.
        layoutTiles();

        CrashReporter.logBreadcrumb(describeState("3"));

        TableRow row = null;
        for(int i = 0; i < getLauncherItems().size(); ++i) {
            if(row == null) {
                row = new TableRow(getActivity());
                row.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            row.addView(createTile(getLauncherItems().get(i), i));
            // A row is closed after every `columns` tiles. Worked example: 7 items in 3 columns
            // give rows of 3, 3 and 1; the last, partial row is added after the loop.
            if((i+1) % columns == 0) {
                tableLayout.addView(row);
                row = null;
            }
        }
        if(row != null) {
            tableLayout.addView(row);
        }
    }

    private String describeState(String where) {
        String s="";
        s+="a: "+panelKey;
        s+=" b: "+(getLauncherModel().getMessages()==null?"null":getLauncherModel().getMessages().length);
        WorkbenchDef wd=getLauncherModel().getLauncherImage(panelKey);
        s+=" c: "+wd;
        s+=" d: "+(wd==null?"n/a":(wd.getActions()==null?null:wd.getActions().size()));
        return "CV-BC:"+where+" "+s;
    }

    private List<WorkbenchInfo> getLauncherItems(){
        // Assumes the fragment is attached to a HomePageActivity; the cast fails for any other
        // host.
        HomePageActivity home = (HomePageActivity) getActivity();
        return home.getLauncherItems(panelKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is captured before the rows are removed, and it is restored by the
        // scroller's layout listener after onResume rebuilds the table.
        savedScrollY = scroller.getScrollY();
        tableLayout.removeAllViews();
    }

    // Start with as many columns as the width holds, then drop columns while
    // two rows of one column fewer still hold all items
    private int computeColumns(int screenWidth, int tileWidth) {
        int numColumns = screenWidth / tileWidth;
        int rows = getLauncherItems().size();
        // Few items are shown in a single row. For example, 2 items in a 1080 px width with 300 px
        // tiles give 2 columns.
        if(numColumns >= rows && rows <= 3) {
            return rows;
        }
        boolean smaller = true;
        while(smaller) {
            // Worked example: 5 items with room for 5 columns. 4*2 = 8 >= 5 gives 4, 3*2 = 6 >= 5
            // gives 3, and 2*2 = 4 < 5 stops, so the result is 3.
            if(((numColumns-1) * 2)  >= rows) {
                numColumns--;
            } else {
                smaller = false;
            }
        }
        return numColumns;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void pulseView(final View view) {
        // The padding shrinks from gap to 0 over 250 ms and then reverses back to gap, because of
        // the single reversed repeat.
        ValueAnimator anim = ValueAnimator.ofInt(gap, 0);
        anim.setDuration(250);
        anim.setRepeatCount(1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                view.setPadding(value, value, value, value);
            }
        });
        anim.start();
    }

    private View createTile(final WorkbenchInfo wbInfo, int tag) {
        // In compact mode the icon margin is dropped, and the background further down is made
        // fully transparent.
        int innerPadding = this.gap;
        if(compact) {
            innerPadding = 0;
        }
        LinearLayout v = new LinearLayout(getActivity());
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(vParams);
        v.setGravity(Gravity.CENTER);
        v.setOrientation(LinearLayout.VERTICAL);

        // Worked example: iconSize 96, tileSize 300, gap 30 and innerPadding 30 give min(96, 180)
        // = 96. With a labelHeight of 50, contentHeight is 96 + 50 + 30 + 60 = 236.
        int contentSize = Math.min(this.iconSize, tileSize-2*this.gap-2*innerPadding);
        int contentHeight = contentSize+this.labelHeight+innerPadding+this.gap*2;

        FrameLayout cell = new FrameLayout(getActivity());
        TableRow.LayoutParams trParams = new TableRow.LayoutParams(tileSize, contentHeight);
        cell.setLayoutParams(trParams);
        cell.setPadding(gap, gap, gap, gap);
        // The tag holds the item index, which the click handler uses to look the item up again in
        // the current list.
        cell.setTag(Integer.valueOf(tag));

        View background = new View(getActivity());
        // mutate gives this tile its own drawable state, so the colour and alpha set here do not
        // change other drawables loaded from the same resource.
        GradientDrawable newDrawable = (GradientDrawable)getResources().getDrawable(DrawableRes.launcher_template).mutate();
        if(backgroundColor != null) {
            newDrawable.setColor(backgroundColor.intValue());
        }
        if(compact) {
            newDrawable.setAlpha(0);
        }
        background.setBackgroundDrawable(newDrawable);

        ImageView iconView = new ImageView(getActivity());
        iconView.setScaleType(ScaleType.FIT_CENTER);
        iconView.setPadding(0, 0, 0, 0);
        LayoutParams imgParams = new LayoutParams(contentSize, contentSize);
        imgParams.setMargins(0, innerPadding, 0, 0);
        imgParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(imgParams);

        try {
            loadIcon(iconView, wbInfo.getIconBase(), new Point(contentSize, contentSize));
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView label = new TextView(getActivity());
        label.setGravity(Gravity.CENTER);
        label.setText(wbInfo.getName());
        label.setPadding(padding, 0, padding, 0);
        label.setTextSize(labelTextSize());
        LayoutParams lblParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The weight lets the label take the vertical space left under the icon inside the cell.
        lblParams.weight = 1;
        label.setLayoutParams(lblParams);
        if(textColor != null) {
            label.setTextColor(textColor);
        } else {
            // Without a configured text colour, a fixed opaque colour is used.
            label.setTextColor(0xff737373);
        }

        v.addView(iconView);
        v.addView(label);

        cell.addView(background);
        cell.addView(v);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here v is the clicked cell, so it is the cell's padding that pulses.
                pulseView(v);
                int pos = ((Integer)v.getTag()).intValue();
                WorkbenchInfo wbInfo = getLauncherItems().get(pos);
                getLauncherModel().applyLauncherConfig(wbInfo);
            }
        });
        return cell;
    }

    private Point loadIcon(ImageView brandView, String iconBase, Point into) throws FileNotFoundException {
        // Null and empty bases leave the image view blank. Bases other than the brand name and
        // http URLs also fall through without setting an image.
        if(iconBase==null) return null;
        if(iconBase.length()==0) return null;
        else if(iconBase.equals("eldato")||iconBase.endsWith("eldato.png")) {
            brandView.setImageResource(DrawableRes.brand_tile);
        }else if(iconBase.startsWith("http")) {
            // The bitmap is looked up at the full tile size rather than at the `into` size. If it
            // is not cached yet, a loading marker is shown instead.
            Bitmap bitmap = LauncherBitmapCache.getBitmap(iconBase, new Point(this.computeTileSize(),this.computeTileSize()));
            if (bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                brandView.setImageDrawable(bd);
                // A size is returned only when a cached bitmap was set; every other path returns
                // null.
                return new Point(bd.getIntrinsicWidth(),bd.getIntrinsicHeight());
            } else {
                brandView.setImageDrawable(getResources().getDrawable(DrawableRes.loading_marker));
            }
        }
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

}
