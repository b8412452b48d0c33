/*
 * Lays out heading cells for one slice of the columns in ColumnConstraints: in FIXED mode the
 * first columnCount columns, otherwise those after them, up to but not including the trailing
 * blank column. Child views that are neither separators nor header views map, in order, to column
 * indices starting at visibleRange.start. As a listener it pushes width changes into child layout
 * params, and onMeasure reapplies every width whenever the constraints' version differs from the
 * last one applied. It also animates a column's height to expand and shrink it.
 */
package com.eldato.android.component.cvTableView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

@TargetApi(value = 11)
public class HeadingLayout extends LinearLayout implements ColumnChangeListener {

    private ColumnConstraints columnConstraints;
    private TableViewUtils.ColumnMode columnMode;
    private IndexRange visibleRange;
    /**
     * Version the children's widths last reflected; -1 forces the first measure to apply widths.
     */
    private int lastMeasuredVersion = -1;
    /**
     * Heading height captured on the first expand so shrink can return to it; -1 until then.
     */
    private int fullHeight = -1;
    private boolean needsMeasure = true;

    /**
     * Returns the index-th column view, skipping separators and header views; with fewer column
     * views it returns the last child, or null when there are no children.
     */
    private View getColumnViewAt(int index) {
        View v = null;
        int columnNumer = 0;
        boolean touchable;
        for (int i=0; i < getChildCount(); i++) {
            v = getChildAt(i);
            touchable = !(TableViewUtils.isSeparatorView(v) || TableViewUtils.isHeaderView(v));
            if (columnNumer == index && touchable) {
                break;
            }
            if (touchable) {
                columnNumer++;
            }
        }

        return v;
    }

    /**
     * Must be called before the view is measured or notified, because onMeasure and
     * applyColumnWidth read columnConstraints and visibleRange.
     */
    public void setup(ColumnConstraints constraints, TableViewUtils.ColumnMode mode) {
        this.columnConstraints = constraints;
        this.columnMode = mode;
        updateVisibleRange();
        columnConstraints.addListener(this);
    }

    @Override
    public void onColumnsRescaled(int newVersion, int oldColumnCount, int newColumnCount, int columnCount) {
        updateVisibleRange();
    }

    public ColumnConstraints getColumnConstraints() {
        return columnConstraints;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skipped when nothing changed since the last pass, so repeated measures leave the params
        // untouched.
        if (getChildCount() > 0 && (needsMeasure || lastMeasuredVersion != columnConstraints.getVersion()))  {
            needsMeasure = false;
            int index = 0;
            View v = null;
            for (int i=0; i < getChildCount(); i++) {
                v = getChildAt(i);
                if (!(TableViewUtils.isSeparatorView(v) || TableViewUtils.isHeaderView(v))) {
                    // Column views take consecutive indices from visibleRange.start, e.g. in
                    // scrolling mode with two fixed columns the first view gets width index 2.
                    int width = columnConstraints.getColumnWidth(visibleRange.start + index);
                    v.getLayoutParams().width = width;
                    index++;
                }
            }
            // v is now the last child of any kind; it gets the extra width in scrolling mode, or
            // in FIXED mode when columnCount equals the last width index, meaning every non-blank
            // column is fixed.
            if (v != null && (!isFixedMode() || columnConstraints.getColumnCount() ==  columnConstraints.getLastColumnIndex())) {
                v.getLayoutParams().width += TableViewUtils.getExtraWidth();
            }

            lastMeasuredVersion = columnConstraints.getVersion();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyColumnWidth(int columnIndex) {
        int adjustedIndex;
        if (getChildCount() > 0) {
            // In FIXED mode the slice starts at 0, so the column index is the child position; in
            // scrolling mode it is shifted by visibleRange.start, and an index before the slice
            // becomes -1 and is ignored.
            if (isFixedMode() && columnIndex <= visibleRange.end) {
                adjustedIndex = columnIndex;

            }
            else {
                if (!isFixedMode() && columnIndex >= visibleRange.start) {
                    adjustedIndex = columnIndex - visibleRange.start;
                }
                else {
                    adjustedIndex = -1;
                }
            }
            if (adjustedIndex > -1) {
                // now we know the adjustedIndex is valid, so apply the columnWidth
                int index = 0;
                for (int i=0; i < getChildCount(); i++) {
                    View v = getChildAt(i);
                    if (TableViewUtils.isSeparatorView(v) || TableViewUtils.isHeaderView(v)) {
                        continue;
                    }
                    if (index == adjustedIndex) {
                        int width = columnConstraints.getColumnWidth(columnIndex);
                        v.getLayoutParams().width = width;
                        v.requestLayout();
                        // Stops at the matching child; if none matches, nothing changes.
                        return;
                    }
                    index++;
                }
            }
        }
    }

    public HeadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadingLayout(Context context) {
        super(context);
    }

    @Override
    public void onColumnUpdated(int columnIndex, int newVersion, int oldWidth, int newWidth) {
        if (getChildCount() > 0) {
            // -1 means every width was replaced, so each index is tried and applyColumnWidth drops
            // those outside this layout's slice.
            if (columnIndex == -1) {
                for (int i=0; i < columnConstraints.getWidthCount(); i++) {
                    applyColumnWidth(i);
                }
            }
            else {
                applyColumnWidth(columnIndex);
            }
            // needsMeasure makes the next onMeasure reapply all widths even though the version now
            // matches.
            lastMeasuredVersion = newVersion;
            needsMeasure = true;
        }
    }

    private boolean isFixedMode() {
        return columnMode == TableViewUtils.ColumnMode.FIXED;
    }


    public void shrinkColumn(int index) {
        final View column = getColumnViewAt(index);
        // Animates back to the height stored by an earlier expandColumn; without one, fullHeight
        // is still -1.
        ValueAnimator shrink = createHeightAnimator(column.getHeight(), fullHeight, column);
        // The end listener is attached after start, but the 300 ms run finishes on later frames,
        // so onAnimationEnd still reaches it.
        shrink.start();
        shrink.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (column instanceof HeadingCell) {
                    ((HeadingCell)column).alignIconCenter();
                }
                column.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }

    public void expandColumn(int index, int finalHeight) {
        // Records the collapsed heading height once, before any column has grown the layout.
        if (fullHeight == -1) {
            fullHeight = getMeasuredHeight();
        }
        View column = getColumnViewAt(index);
        if (column instanceof HeadingCell) {
            ((HeadingCell)column).alignIconTop();
        }
        column.setBackgroundColor(TableViewUtils.getHeaderPinchColor());
        ValueAnimator expand = createHeightAnimator(column.getHeight(), finalHeight, column);
        expand.start();
    }

    /**
     * Every frame for 300 ms writes the animated value into the view's height param and requests a
     * layout.
     */
    private ValueAnimator createHeightAnimator(int fromHeight, int toHeight, final View view) {
        ValueAnimator va = ValueAnimator.ofInt(fromHeight, toHeight);
        int mDuration = 300; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value.intValue();
                view.requestLayout();
            }
        });
        return va;
    }

    private void updateVisibleRange() {
        // FIXED covers 0 to columnCount - 1; scrolling covers columnCount to lastIndex - 1, e.g.
        // five widths plus the blank and two fixed give 2 to 4. IndexRange turns an inverted range
        // into the empty 0 to -1.
        if (columnMode == TableViewUtils.ColumnMode.FIXED) {
            visibleRange = new IndexRange(0, columnConstraints.getColumnCount() - 1);
        }
        else {
            visibleRange = new IndexRange(columnConstraints.getColumnCount(), columnConstraints.getLastColumnIndex() - 1);
        }
    }
}
