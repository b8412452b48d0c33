/*
 * A ListView that passes its touch events to a TableViewManager and, while the manager reports a
 * selected column, turns move events into a cancel so the list does not scroll. Measuring can be
 * switched off to keep the current size.
 */
package com.eldato.android.component.cvTableView;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

@TargetApi(11)
public class LinkedListView extends ListView {

    private TableViewManager tableViewManager;
    private boolean cvEnabled = true;

    public TableViewManager getTableViewManager() {
        return tableViewManager;
    }

    public LinkedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkedListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // tableViewManager must be set before any touch arrives, as it is read here with no null
        // check.
        if (tableViewManager.hasSelectedColumn() && action == MotionEvent.ACTION_MOVE) {
            // The event object itself is rewritten, so the list sees a cancel and drops its scroll
            // or press, while the move is reported as consumed.
            motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(motionEvent);
            return true;
        }
        else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cvEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            // Keeps the previous measured size and skips measuring the list's children.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setCvEnabled(boolean cvEnabled) {
        this.cvEnabled = cvEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (tableViewManager != null) {
            // The manager sees each event before the list handles it.
            tableViewManager.dispatchTouch(this, ev);
        }
        return super.onTouchEvent(ev);
    }

    // Intentionally a no-op.
    public void setType(String type) { }

    public void setTableViewManager(TableViewManager tableViewManager) {
        this.tableViewManager = tableViewManager;
    }
}
