/*
 * A table heading cell laid out as a lock icon followed by a single-line label that ellipsizes at
 * the end. Only the icon receives touches, routed through a GestureDetector: a confirmed single
 * tap toggles the lock when the cell is lockable and asks the manager to change the column count,
 * and a double tap asks the manager to auto-size a column. HeadingLayout switches the icon between
 * top and centre alignment while it animates the cell's height.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.resources.DrawableRes;

public class HeadingCell extends LinearLayout {
    /**
     * Mirrors the icon shown, and is only changed through setLockStatus so the flag and the icon
     * stay in step.
     */
    private boolean locked;
    /**
     * Initial label text, replaced by the constructor's setLabel call.
     */
    private String text = "";

    private TableViewManager manager;
    private boolean lockable;
    private ImageView lockIcon;

    private TextView label;
    private GestureDetector gestureDetector;

    public boolean getLockStatus() {
        return locked;
    }

    /**
     * Requires initViews to have run, since label is null when only the one-argument constructor
     * was used.
     */
    public void setLabel(String text) {
        label.setText(text);
    }

    /**
     * Also needs lockIcon, so it must be called after initViews.
     */
    public void setLockStatus(boolean shouldLock) {
        locked = shouldLock;
        if (locked) {
            lockIcon.setImageDrawable(getResources().getDrawable(DrawableRes.column_locked));
        }
        else {
            lockIcon.setImageDrawable(getResources().getDrawable(DrawableRes.column_unlocked));
        }
    }

    public void setTextColor(int color) {
        if (label != null) {
            label.setTextColor(color);
        }
    }

    class HeadingGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown is what lets GestureDetector go on to report taps and double
         * taps.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (lockable) {
                setLockStatus(!locked);
                // Passes the new lock state, so the manager learns whether this column was just
                // locked or unlocked.
                manager.changeColumnCount(locked);
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Assumes the parent is a LinearLayout; any other parent throws ClassCastException.
            LinearLayout parent = (LinearLayout)getParent();
            int index;
            // For a locked cell the index is its position among sibling HeadingCells, skipping
            // other views, e.g. the third HeadingCell gives 2.
            if (getLockStatus()) {
                index = 0;
                for (int i=0; i<parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof HeadingCell) {
                        if (v == HeadingCell.this) {
                            break;
                        }
                        else {
                            index++;
                        }
                    }
                }
            }
            else {
                // An unlocked cell passes the column count, the first index after the locked
                // columns, whatever its own position.
                index = manager.getColumnSizes().getColumnCount();
            }
            manager.autoSizeColumn(index);
            return false;
        }
    }

    /**
     * initViews must run first, because it creates the icon and label that setLockStatus and
     * setLabel then fill.
     */
    public HeadingCell(Context context, TableViewManager cvManager, boolean isLockable, boolean lockStatus, String label) {
        this(context);
        manager = cvManager;
        lockable = isLockable;
        initViews();
        setLockStatus(lockStatus);
        setLabel(label);
    }

    public void alignIconCenter() {
        ((LinearLayout.LayoutParams)lockIcon.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    }

    public void alignIconTop() {
        ((LinearLayout.LayoutParams)lockIcon.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
    }

    public void setLabelTextSize(int unit, float labelTextSize) {
        if (label != null) {
            label.setTextSize(unit, labelTextSize);
        }
    }

    private void initViews() {
        setPadding(0,0,0,0);
        label = new TextView(getContext());
        label.setText(text);
        label.setSingleLine(true); // cells are one line
        label.setEllipsize(TextUtils.TruncateAt.END);

        lockIcon = new ImageView(getContext());

        // images in headings appear just to the left of the text, aligned in the center
        addView(lockIcon, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)lockIcon.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        lockIcon.setPadding(0, 0, 5, 0);

        addView(label, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        gestureDetector = new GestureDetector(getContext(), new HeadingGestureListener());
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // The listener is attached to the icon only, so touches on the label never reach the
        // gesture detector.
        lockIcon.setOnTouchListener(onTouchListener);
    }

    public HeadingCell(Context context) {
        super(context);

    }
}
