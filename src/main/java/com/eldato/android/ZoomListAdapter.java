package com.eldato.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.StyleAttributes;
import app.dialog.client.CellValue;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AdapterImageCallback;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.ImageRequest;
import com.eldato.gml.GlobalGML;
import com.eldato.gml.StringProperty;

import java.util.ArrayList;

/**
 * List adapter whose rows show the first column as a title line and the next columns as a second
 * line. Each row can be expanded on its own to show every column.
 */
public class ZoomListAdapter extends PagedListAdapter {
    private enum RotationDirection {
        CLOCKWISE,
        COUNTER_CLOCKWISE
    }

    private int totalCount;
    private int visibleCount;
    private boolean showLabels;
    private boolean separateLines;
    private LayoutInflater inflater;
    private ArrayList<Boolean> expandedStates;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private StringProperty[] columns;


    public ZoomListAdapter(Context context,
                           RecordListContext dataSource,
                           ListView listView,
                           AsyncImageLoader imageLoader,
                           int visibleCount) {
        super(context, dataSource, listView, imageLoader);

        // Each row shows this many columns when expanded. Expand/collapse is offered only while
        // this exceeds visibleCount.
        this.totalCount = dataSource.getColumns().size();        // For convenience
        // -1 means all columns, and larger requests are capped. For example, a request of 5 with 3
        // columns gives 3.
        this.visibleCount = visibleCount == -1 ? totalCount : Math.min(visibleCount, totalCount);
        this.showLabels = true;
        this.separateLines = true;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Expanded state per row, filled lazily
        this.expandedStates = new ArrayList<Boolean>();

        // Load 'arrow down' drawable (shown for expanded rows)
        Bitmap bmArrowDownFloat = BitmapFactory.decodeResource(getContext().getResources(), DrawableRes.arrow_down_float);
        arrowDownDrawable = new BitmapDrawable(bmArrowDownFloat);

        // Load 'arrow up' drawable (shown for collapsed rows)
        Bitmap bmArrowUpFloat = BitmapFactory.decodeResource(getContext().getResources(), DrawableRes.arrow_up_float);
        arrowUpDrawable = new BitmapDrawable(bmArrowUpFloat);

        // Sets the row count from the data source before the list first draws.
        refreshUi();
    }

    /**
     * Constructs a SpannableStringBuilder that contains all columns except the first one.
     * Only those columns that should be displayed (visible) are returned for a given row.
     *
     * @param textView The TextView that will be used to display the result. This is used only by
     *                 the Image Loader callback for images inside the text.
     * @param position The row for which to build the text.
     * @return The SpannableStringBuilder for the row, or null if the row is not available.
     */
    private SpannableStringBuilder buildPrimaryText2(TextView textView, int position) {
        ListRow row;

        try {
            row = (ListRow) getDataSource().getRows().get(position);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // Row is no longer available
            return null;
        }

        SpannableStringBuilder sbuilder = new SpannableStringBuilder();
        int visibleCount = getVisibleCount(position);
        boolean firstTime = true;

        // Iterate over the visible columns EXCEPT the first one, which is used for the title line
        for (int i = 1; i < visibleCount; i++) {
            // A newline goes between columns only, never before the first appended column.
            if (!firstTime && separateLines)
                sbuilder.append("\n");

            CellValue cellValue = (CellValue) getDataSource().getColumns().get(i);

            // Create ImageRequest for this cell
            ImageRequest imageRequest = new ImageRequest(
                    this.imageLoader,
                    getDataSource(),
                    row,
                    cellValue.getPropertyDef(),
                    new AdapterImageCallback(this, textView),
                    null
            );

            // Each cell gets its own ImageRequest bound to this TextView, so a late image loads
            // into the view that asked for it.
            SpanFormatter.appendColumnContent(textView, sbuilder, row, cellValue, i, firstTime, showLabels, separateLines, imageRequest);
            firstTime = false;
        }

        return sbuilder;
    }

    /**
     * Prepare a "Region Item" for display.
     * The item gets a click listener to toggle the expansion state of the row and
     * shows the toggle icon only when some columns are hidden.
     *
     * @param view The row View being used by the ListView. This may be null or non-null.
     * @param position Position of the row.
     *
     * @return The View that should be displayed.
     */
    private View inflateRegionItem(View view, int position) {
        RelativeLayout regionItem;

        // Previous View was recycled
        if (view != null && view.getId() == ResourceIds.cListItemRegion) {
            regionItem = (RelativeLayout) view;
        } else {
            regionItem = (RelativeLayout)inflater.inflate(LayoutResources.list_item_region, null);
        }

        // Handle auto-expand state
        View actionImage = regionItem.findViewById(ResourceIds.cActionImage);
        // The click listener and arrow are set up only when some columns are hidden. Otherwise the
        // arrow is removed from layout with GONE.
        if (totalCount > visibleCount) {
            View clickRegion = regionItem.findViewById(ResourceIds.cActionClickable);
            clickRegion.setOnClickListener(new ItemClickListener(position));
            actionImage.setVisibility(View.VISIBLE);
        } else {
            actionImage.setVisibility(View.GONE);
        }

        return regionItem;
    }

    /**
     * Retrieve the number of visible columns for a row.
     * Rows may have varying numbers of visible columns, due to "auto-expand" functionality.
     * The value returned can be based on whether the row is expanded or not.
     *
     * @param position The row to inspect for visible column count
     * @return The number of visible columns for the specified row.
     */
    private int getVisibleCount(int position) {
        // Expanded rows show every column. Collapsed rows show the adapter-wide count, which
        // zooming changes.
        return isExpanded(position) ? totalCount : visibleCount;
    }

    private boolean isExpanded(int position) {
        // Pads the list with false up to the position, so get() below stays in range. For example,
        // position 5 on an empty list adds 6 entries.
        int expandedSize = expandedStates.size();
        int numElements = position + 1;

        if (expandedSize < numElements) {
            // Fill in expanded state for all rows up to the row in question
            int startIndex = expandedStates.size();

            for (int i = startIndex; i < numElements; i++) {
                expandedStates.add(false);
            }
        }

        return expandedStates.get(position);
    }

    private int clampCount(int count) {
        // -1 means all columns. Any other value is capped at the current column count.
        int totalCount = getDataSource().getColumns().size();
        return count != -1 ? Math.min(count, totalCount) : totalCount;
    }

    private boolean hasColumns(int position) {
        return getVisibleCount(position) > 1;
    }

    private class ItemClickListener implements View.OnClickListener {
        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // Determine which ImageView is being clicked
            ImageView imageView = (ImageView) ((ViewGroup) view.getParent()).findViewById(ResourceIds.cActionImage);
            RelativeLayout rootView = (RelativeLayout) (view.getParent());

            if (isZoomEnabled()) {
                // isExpanded runs before setExpanded, so the state list is already long enough for
                // set().
                if (isExpanded(position)) {
                    collapseRow(position, imageView);
                } else {
                    expandRow(position, imageView);
                }

                // Rebinds just this row in place instead of refreshing the whole list.
                bindItem(rootView, position);
            }
        }
    }


    public void adjustZoom(int direction) {
        // Adds direction to the count, floors it at 0, then caps it at the column count. For
        // example, 3 visible with 4 columns: -1 gives 2, and +2 gives 4.
        int newCount = isZoomEnabled() ? Math.max(0, visibleCount + direction) : 0;
        visibleCount = clampCount(newCount);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rootView = prepareRow(view, position);

        // Set arrow images according to expanded state, used for initial arrow orientation
        ImageView imageView = (ImageView)rootView.findViewById(ResourceIds.cActionImage);
        // Set on every call because a recycled view still holds the previous row's arrow.
        imageView.setImageDrawable(isExpanded(position) ? arrowDownDrawable : arrowUpDrawable);

        if (isZoomEnabled()) {
            bindItem(rootView, position);
        }

        highlightSelectedRow(position, rootView);

        // Runs after binding so that reaching later rows can trigger loading the next page.
        prefetchIfNeeded(position);

        return rootView;
    }

    public void onConfigurationChanged(int newDeviceOrientation) {
        refreshUi();
    }


    @Override
    public void refreshUi() {
        updateCount(getDataSource().getRowCount());
        notifyDataSetChanged();
    }


    /**
     * Constructs a SpannableStringBuilder for the columns after the first one (second line).
     *
     * @param textView The TextView used by the list for the second line.
     * @param position The position to retrieve the text for.
     *
     * @return The SpannableStringBuilder for display on the specified row, or null if there are no rows.
     */
    private SpannableStringBuilder buildSecondaryText(TextView textView, int position) {
        // Returns null when there are no rows, without reading a row.
        return getDataSource().getRowCount() == 0 ? null : buildPrimaryText2(textView, position);
    }

    /**
     * Indicates whether the ListView should make use of Zoom functionality.
     *
     * Zoom functionality consists primarily of "auto expand" of rows. Each row is
     * treated independently for expanded state, identified by the row's index.
     *
     * @return True if Zoom functionality should be used, false otherwise.
     */
    private boolean isZoomEnabled() {
        return true;
    }


    public boolean isMinZoom() {
        Log.d("zoom", "Current size: " + Integer.toString(visibleCount));
        // True only at exactly one visible column.
        return visibleCount==1;
    }

    public boolean isMaxZoom() {
        Log.d("zoom", "Current size: " + Integer.toString(visibleCount) + " Max size: " + Integer.toString(getDataSource().getColumns().size()));
        // True only when every column is visible.
        return visibleCount==getDataSource().getColumns().size();
    }

    private void expandRow(int position, ImageView imageView) {
        // Mark row as expanded
        setExpanded(position, true);

        // Set to new arrow image
        imageView.setImageDrawable(arrowDownDrawable);
        // Animate change in arrow orientation
        animateArrow(imageView, RotationDirection.CLOCKWISE);
    }

    private void collapseRow(int position, ImageView imageView) {
        // Mark row as collapsed
        setExpanded(position, false);

        // Set to new arrow image
        imageView.setImageDrawable(arrowUpDrawable);
        // Animate change in arrow orientation
        animateArrow(imageView, RotationDirection.COUNTER_CLOCKWISE);
    }

    public void setColumns(StringProperty[] properties) {
        this.columns = properties;
    }


    private void bindItem(View rootView, int position) {
        TextView line1TextView = (TextView)rootView.findViewById(ResourceIds.cListItemL1);
        TextView line2TextView = (TextView)rootView.findViewById(ResourceIds.cListItemL2);
        View loadingView = rootView.findViewById(ResourceIds.cLoadingProgress);
        TextView loadingTextView = (TextView)rootView.findViewById(ResourceIds.cLoadingProgressText);

        // Show the loading row while the row's data is not available
        boolean showLoadingRow = isLastPosition(position);

        if (showLoadingRow) {
            line1TextView.setVisibility(View.GONE);
            line2TextView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingTextView.setVisibility(View.VISIBLE);

            // Apply the global list text color to the loading text, if set
            Integer textColor = GlobalGML.getListTextColor();

            if (textColor != null) {
                loadingTextView.setTextColor(textColor);
            }
        } else {
            // Apply the global list text color, if set
            Integer textColor = GlobalGML.getListTextColor();

            if (textColor != null) {
                line1TextView.setTextColor(textColor);
                line2TextView.setTextColor(textColor);
            }

            line1TextView.setVisibility(View.VISIBLE);
            line1TextView.setText(buildPrimaryText(line1TextView, position));

            // The second line is hidden when the row has no visible columns besides the title.
            if (hasColumns(position)) {
                line2TextView.setVisibility(View.VISIBLE);
                line2TextView.setText(buildSecondaryText(line2TextView, position));
            } else {
                line2TextView.setVisibility(View.GONE);
            }

            loadingView.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
        }

        // Loading rows never offer expand/collapse, even when columns are hidden.
        if (showLoadingRow || totalCount <= visibleCount) {
            // 'expand / collapse' image should NOT be visible.
            applyCollapsedStyle(rootView);
        } else {
            // Show the 'expand / collapse' image to indicate that the row can be toggled
            applyExpandedStyle(rootView);
        }
    }

    private void applyExpandedStyle(View rootView) {
        View actionImage = rootView.findViewById(ResourceIds.cActionImage);
        TextView line1TextView = (TextView)rootView.findViewById(ResourceIds.cListItemL1);

        actionImage.setVisibility(View.VISIBLE);
        // The 6 dp left padding on the title is used only while the arrow is shown. The collapsed
        // style resets it to 0.
        line1TextView.setPadding(DisplayUtils.dpToPx(6), line1TextView.getPaddingTop(), line1TextView.getPaddingRight(), line1TextView.getPaddingBottom());
    }

    private View createColumnView(View view, int position) {
        RelativeLayout rootView; // root

        // Available for recycling?
        if (view != null && view.getId() == ResourceIds.cListItemColumn) {
            // Reuse
            rootView = (RelativeLayout) view;

            // Unregister previous text views from the image loader
            TextView line1TextView = (TextView) rootView.findViewById(ResourceIds.cListItemL1);
            // Recycled text views are unregistered so pending image loads for the old row do not
            // land in a view now showing another row.
            getImageLoader().releaseHolder(line1TextView);
            TextView line2TextView = (TextView) rootView.findViewById(ResourceIds.cListItemL2);
            getImageLoader().releaseHolder(line2TextView);
        } else {
            // Create new
            rootView = (RelativeLayout)inflater.inflate(LayoutResources.list_item_column, null);
        }

        // The listener is created with this position on every call, so a recycled view toggles the
        // row it now shows.
        if (totalCount > visibleCount) {
            // Some columns are hidden and 'expand / collapse' image should BE visible.
            View clickRegion = rootView.findViewById(ResourceIds.cActionClickable);
            clickRegion.setOnClickListener(new ItemClickListener(position));
            applyExpandedStyle(rootView);
        } else {
            // All columns are visible and 'expand / collapse' image should NOT be visible.
            applyCollapsedStyle(rootView);
        }

        return rootView;
    }

    /**
     * Prepare a row for display. The View may or may not have been used already. To prevent having
     * to initialize a new View each time, the current View may be recycled, so we don't need to
     * run inflate() for each paint.
     *
     * @param view The row View being used by the ListView. This may be null or non-null.
     * @param position Position of the row.
     *
     * @return The View that should be displayed.
     */
    private View prepareRow(View view, int position) {
        View rowView;

        if (isZoomEnabled()) {
            // Using unique layout for zoom functionality
            rowView = createColumnView(view, position);
        } else {
            // Previous View was recycled or new
            rowView = inflateRegionItem(view, position);
        }

        // Apply alternating background color, if any
        if (columns == null || columns.length != 2) {
            rowView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            Integer color;
            if ((position % 2) == 0) {
                color = resolveColor(columns[0]);
            } else {
                color = resolveColor(columns[1]);
            }
            rowView.setBackgroundColor(color != null ? color : Color.TRANSPARENT);
        }

        return rowView;
    }

    private SpannableStringBuilder buildPrimaryText(TextView textView, int position) {
        CellValue column = (CellValue) getDataSource().getColumns().get(0);
        return buildRowText(textView, position, column);
    }

    private void applyCollapsedStyle(View view) {
        View actionImage = view.findViewById(ResourceIds.cActionImage);
        TextView line1TextView = (TextView)view.findViewById(ResourceIds.cListItemL1);

        actionImage.setVisibility(View.GONE);
        line1TextView.setPadding(0, line1TextView.getPaddingTop(), line1TextView.getPaddingRight(), line1TextView.getPaddingBottom());
    }

    private void setExpanded(int position, boolean value) {
        // Requires the list to already reach this position, which isExpanded guarantees.
        expandedStates.set(position, value);
    }

    private void animateArrow(ImageView target, RotationDirection direction) {
        // Rotates from 180 to 0 or 360 degrees around the image centre over 250 ms. The end angle
        // only decides the direction of the turn.
        int targetDegrees = direction == RotationDirection.COUNTER_CLOCKWISE ? 0 : 360;
        Animation animation = new RotateAnimation(180, targetDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        target.setAnimation(animation);
    }

    private Integer resolveColor(StringProperty property) {
        // Returns null when no color property is given.
        return property != null ? StyleAttributes.colorFromHex(property.getValue()) : null;
    }
}
