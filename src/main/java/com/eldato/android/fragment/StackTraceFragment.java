/*
 * Shows the console's collected errors as a list of styled text rows in a ListView that is built
 * once and kept across view recreations. refreshAdapter reloads the rows from the activity's stack
 * trace entries on the UI thread, and expands every row when there is exactly one. Taps and double
 * taps set selectedPosition the same way as the call log, expanding one row or all rows. An
 * expanded row adds the error's details under its message.
 */
package com.eldato.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.DialogHelper;
import com.eldato.android.activity.AppConsoleActivity;
import com.eldato.android.util.DisplayUtils;

import java.util.ArrayList;

public class StackTraceFragment
    extends Fragment
    implements AppConsoleActivity.TitledPage {

    /**
     * Pixel sizes for AbsoluteSizeSpan: large for messages and medium for details.
     */
    private static final int LARGE_SIZE = DisplayUtils.dpToPx(30);
    private static final int MEDIUM_SIZE = DisplayUtils.dpToPx(20);


    private AppConsoleActivity getConsoleActivity() {
        return (AppConsoleActivity) getActivity();
    }

    /**
     * Needs onCreateView to have run first, because handler and listView are set there. The reload
     * is posted so it runs on the UI thread.
     */
    public void refreshAdapter () {

        handler.post(new Runnable() {
            @Override
            public void run() {
                StackTraceAdapter adapter = (StackTraceAdapter) listView.getAdapter();
                adapter.clear();
                adapter.addAll(getConsoleActivity().getStackTraceEntries());
                // With exactly one entry, every row is marked expanded, so its details show
                // without a tap.
                if (getConsoleActivity().getStackTraceEntries().size() == 1)
                    StackTraceFragment.this.selectedPosition = -2;
            }
        });
    }

    private GestureDetector gestureDetector;
    private Handler handler;

    protected ListView listView;

    /**
     * -1 means none expanded, -2 means all expanded, and any other value is the position of the
     * one expanded row.
     */
    private int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        handler = new Handler();

        // On a later call the kept ListView is detached from its old parent so it can be attached
        // again, since a view may have only one parent.
        if (null != listView) {
            if (listView.getParent() instanceof ViewGroup)
                ((ViewGroup)listView.getParent()).removeView(listView);
        } else {
            listView = new ListView(getActivity());
            int padding = DisplayUtils.dpToPx(10);
            listView.setPadding(padding, padding, padding, padding);

            StackTraceAdapter adapter = new StackTraceAdapter();
            listView.setAdapter(adapter);

            gestureDetector = new GestureDetector(getActivity(), new StackTraceGestureListener());

            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            // Touches go through the GestureDetector, so taps and double taps reach
            // StackTraceGestureListener.
            listView.setOnTouchListener(gestureListener);

            refreshAdapter();
        }

        return listView;
    }


    @Override
    public String getTitle() {
        return "Stack Trace(s)";
    }




    private class StackTraceGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap toggles between all rows expanded (-2) and none (-1), then redraws
            // every row.
            if (StackTraceFragment.this.selectedPosition == -2)
                StackTraceFragment.this.selectedPosition = -1;
            else
                StackTraceFragment.this.selectedPosition = -2;
            ((StackTraceAdapter) StackTraceFragment.this.listView.getAdapter()).notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap on no row gives -1 and collapses any selection. Tapping the expanded row again
            // also collapses it.
            int position = StackTraceFragment.this.listView.pointToPosition((int) event.getX(), (int) event.getY());
            if (position == StackTraceFragment.this.selectedPosition)
                StackTraceFragment.this.selectedPosition = -1;
            else
                StackTraceFragment.this.selectedPosition = position;
            ((StackTraceAdapter) StackTraceFragment.this.listView.getAdapter()).notifyDataSetChanged();
            return true;
        }

    }




    /**
     * Text-only row for the same adapter. Its ErrorInfo message and details are empty strings, and
     * a null text is replaced by a fixed placeholder.
     */
    public static class StackTraceEntry extends DialogHelper.ErrorInfo {
        public final String text;

        public StackTraceEntry(String text) {
            super("", "");
            if (null == text)
                text = "***********************";
            this.text = text;
        }

    }


    /**
     * Rows are rebuilt in getView each time, so a change to selectedPosition shows after
     * notifyDataSetChanged.
     */
    public class StackTraceAdapter extends ArrayAdapter<DialogHelper.ErrorInfo> {

        StackTraceAdapter() {
            super(StackTraceFragment.this.getActivity(), 0, new ArrayList<DialogHelper.ErrorInfo>());
        }


        /**
         * StackTraceEntry rows show only their text, in large gray. Other entries show the message
         * in large black, plus the details in medium blue when the row is expanded.
         */
        void appendEntry (SpannableStringBuilder ssb, DialogHelper.ErrorInfo entry, int position) {
            if (entry instanceof StackTraceEntry) {
                int fromIndex = appendText(ssb, ((StackTraceEntry) entry).text);
                applyColor(ssb, fromIndex, Color.GRAY);
                applySize(ssb, fromIndex, LARGE_SIZE);
            } else {
                int fromIndex = appendText(ssb, entry.message);
                applyColor(ssb, fromIndex, Color.BLACK);
                applySize(ssb, fromIndex, LARGE_SIZE);
                if (isSelected(position)) {
                    appendText(ssb, "\n");
                    fromIndex = appendText(ssb, entry.details);
                    applyColor(ssb, fromIndex, Color.BLUE);
                    applySize(ssb, fromIndex, MEDIUM_SIZE);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Every row view is a TextView created here, so a recycled view can be cast and
            // reused.
            TextView textView = (TextView) convertView;
            if (textView != null) {
                // re-use
            } else {
                textView = new TextView(getContext());
            }

            DialogHelper.ErrorInfo entry = this.getItem(position);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            appendEntry(ssb, entry, position);
            textView.setText(ssb);

            return textView;
        }

        private boolean isSelected(int position) {
            return (position == StackTraceFragment.this.selectedPosition ||
                    StackTraceFragment.this.selectedPosition == -2);
        }

        /**
         * Returns where the appended text starts, so the styling calls cover only that segment up
         * to the end.
         */
        private int appendText (SpannableStringBuilder ssb, String text) {
            int fromIndex;
            fromIndex = ssb.length();
            ssb.append(text);
            return fromIndex;
        }

        /**
         * Colors the text from fromIndex to the current end of the builder.
         */
        private void applyColor(SpannableStringBuilder ssb, int fromIndex, int color) {
            ssb.setSpan(new ForegroundColorSpan(color), fromIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        private void applySize (SpannableStringBuilder ssb, int fromIndex, int dp) {
            ssb.setSpan(new AbsoluteSizeSpan(dp), fromIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

}
