/*
 * Holds the table's per-column pixel widths plus a trailing blank column that also receives extra
 * width, and a column count that HeadingLayout treats as the number of fixed columns. Every
 * mutation increments a version counter and then notifies registered listeners, which can compare
 * versions to decide whether to re-apply widths. The pinch methods nudge one width by a scaled
 * step and drop results outside fixed limits.
 */
package com.eldato.android.component.cvTableView;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ColumnConstraints {

    private int columnCount;
    /**
     * Always holds at least one entry, because initWidths and setWidths both append the blank
     * trailing column last.
     */
    private ArrayList<Integer> widths = new ArrayList<Integer>();

    /**
     * Incremented by setWidth, setWidths and setColumnCount before listeners run, so they receive
     * the new value.
     */
    private int version;

    private ArrayList<ColumnChangeListener> listeners;

    public void addListener(ColumnChangeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * initWidths runs before the listener list exists, which works because it sends no
     * notifications; addListener only works after construction.
     */
    public ColumnConstraints(int initialWidthCount, int columnCount) {
        this.columnCount = columnCount;
        initWidths(initialWidthCount);
        listeners = new ArrayList<ColumnChangeListener>();

    }

    public int getLastColumnIndex() {
        return widths.size() - 1;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Sums only the first columnCount widths, each plus 2, e.g. widths 50 and 80 with a count of 2
     * give 134; a count larger than the width list throws IndexOutOfBoundsException.
     */
    public int getTotalWidth() {
        int total = 0;
        for (int i=0; i < getColumnCount(); i++) {
            total += 2 + getWidth(i);
        }
        return total;
    }

    public int getVersion() {
        return version;
    }

    public Integer getWidth(int i) {
        return widths.get(i);
    }

    public int getWidthCount() {
        return widths.size();
    }

    public void setColumnCount(int newColumnCount) {
        int oldColumnCount = columnCount;
        this.columnCount = newColumnCount;
        ++version;
        for (ColumnChangeListener listener : listeners) {
            // The last argument is the number of stored widths, including the trailing blank one.
            listener.onColumnsRescaled(version, oldColumnCount, newColumnCount, getWidthCount());
        }
    }


    private void initWidths(int count) {
        widths.clear();
        for (int i=0; i < count; i++) {
            widths.add(0);
        }
        // last one is blank to take up extra space
        widths.add(0);
    }

    /**
     * Only the last, blank column gets the shared extra width added.
     */
    public Integer getColumnWidth(int i) {
        Integer width = getWidth(i);
        if (i == widths.size() - 1) {
            width += TableViewUtils.getExtraWidth();
        }
        return width;
    }


    /**
     * Widens by |scaleFactor| × 20 truncated, e.g. 0.37 gives 7; the blank last column is never
     * changed, and a result of 2000 or more is dropped rather than clamped.
     */
    public void pinchOut(int colIdx, double scaleFactor) {
        if (colIdx < getLastColumnIndex()) {
            int w = widths.get(colIdx);
            double delta = scaleFactor * 20;
            int adjust = (int)Math.abs(delta);
            Log.d("eldato1", "Pinch out adjustment: " + adjust);
            w += adjust;
            if (w < 2000) {
                setWidth(colIdx, w);
            }
        }
    }

    /**
     * No bounds check is made, so colIdx must be an existing index.
     */
    public void setWidth(int colIdx, int w) {
        int oldWidth = widths.get(colIdx);
        widths.set(colIdx, w);
        ++version;
        notifyChanged(colIdx, w, oldWidth);
    }

    /**
     * Narrows by the same |scaleFactor| × 20 step; a result of 20 or less is ignored, so pinching
     * never brings a width down to 20.
     */
    public void pinchIn(int colIdx, double scaleFactor) {
        if (colIdx < getLastColumnIndex()) {
            int w = widths.get(colIdx);
            double delta = scaleFactor * 20;
            int adjust = (int)Math.abs(delta);
            Log.d("eldato1", "Pinch in adjustment: " + adjust);
            w -= adjust;
            if (w > 20) {
                setWidth(colIdx, w);
            }
        }
    }

    public void setWidths(List<Integer> nominalWidths, List<Integer> minWidths) {
        widths.clear();
        for (int i=0; i<nominalWidths.size(); i++) {
            // Each width is raised to its minimum when one is given, and a missing minimum counts
            // as 0, e.g. nominal 30 with minimum 45 stores 45.
            int min = i < minWidths.size() ? minWidths.get(i) : 0;
            widths.add(Math.max(nominalWidths.get(i), min));
        }
        widths.add(0); // make last column fluid
        ++version;
        // A column index of -1 tells listeners that every width changed.
        notifyChanged(-1, -1, -1);
    }

    private void notifyChanged(int columnIndex, int newWidth, int oldWidth) {
        for (ColumnChangeListener listener : listeners) {
            listener.onColumnUpdated(columnIndex, version, oldWidth, newWidth);
        }
    }
}
