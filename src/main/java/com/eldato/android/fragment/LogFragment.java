/*
 * Shows the console's API call log as a list of styled text rows, one per CallTiming entry, in a
 * ListView that is built once and kept across view recreations. refreshAdapter reloads the rows
 * from the activity's filtered entries on the UI thread. LogAdapter.appendEntry builds each row's
 * text in a SpannableStringBuilder. A single tap expands one row and a double tap expands all
 * rows, tracked in selectedPosition. An expanded row also shows the request and response, with
 * password values masked and filter terms highlighted, except for login and session calls.
 */
package com.eldato.android.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.openjson.JSONObject;
import app.dialog.client.CallTiming;

import com.eldato.android.activity.AppConsoleActivity;
import com.eldato.android.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LogFragment
    extends Fragment
    implements AppConsoleActivity.TitledPage {

    /**
     * Formats an entry's start time in brackets, e.g. (14:05:09).
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("(HH:mm:ss)", Locale.getDefault());
    /**
     * Text sizes are converted to pixels once, because AbsoluteSizeSpan's single-argument form
     * reads its size as pixels.
     */
    private static final int LARGE_SIZE = DisplayUtils.dpToPx(30);
    private static final int MEDIUM_SIZE = DisplayUtils.dpToPx(20);
    private static final int SMALL_SIZE = DisplayUtils.dpToPx(15);


    private AppConsoleActivity getConsoleActivity() {
        return (AppConsoleActivity) getActivity();
    }

    /**
     * Needs onCreateView to have run first, because handler and listView are set there. The reload
     * is posted to that Handler so it runs on the UI thread. clear followed by addAll replaces the
     * whole list.
     */
    public void refreshAdapter () {

        handler.post(new Runnable() {
            @Override
            public void run() {
                LogAdapter adapter = (LogAdapter) listView.getAdapter();
                adapter.clear();
                adapter.addAll(getConsoleActivity().getFilteredEntries());
            }
        });
    }

    private GestureDetector gestureDetector;
    private Handler handler;

    protected ListView listView;

    /**
     * -1 means no row is expanded, -2 means every row is expanded, and any other value is the
     * position of the single expanded row.
     */
    private int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created here on the UI thread, so runnables that refreshAdapter posts run on that
        // thread.
        handler = new Handler();

        // The ListView outlives the fragment's view. On a later call it is detached from its old
        // parent so it can be returned and attached again, since a view may have only one parent.
        // The adapter, touch handling and rows are kept.
        if (null != listView) {
            if (listView.getParent() instanceof ViewGroup)
                ((ViewGroup)listView.getParent()).removeView(listView);
        } else {
            listView = new ListView(getActivity());
            int padding = DisplayUtils.dpToPx(10);
            listView.setPadding(padding, padding, padding, padding);

            LogAdapter adapter = new LogAdapter();
            listView.setAdapter(adapter);

            gestureDetector = new GestureDetector(getActivity(), new LogGestureListener());

            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            // Touches go through the GestureDetector, so taps and double taps reach
            // LogGestureListener.
            listView.setOnTouchListener(gestureListener);

            refreshAdapter();
        }

        return listView;
    }


    @Override
    public String getTitle() {
        return "Xalt API Calls";
    }




    private class LogGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap toggles between all rows expanded (-2) and none (-1), then redraws
            // every row.
            if (LogFragment.this.selectedPosition == -2)
                LogFragment.this.selectedPosition = -1;
            else
                LogFragment.this.selectedPosition = -2;
            ((LogAdapter) LogFragment.this.listView.getAdapter()).notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // pointToPosition gives -1 for a tap on no row, which collapses any selection. Tapping
            // the already expanded row also collapses it: tapping row 3 twice goes 3, then -1.
            int position = LogFragment.this.listView.pointToPosition((int) event.getX(), (int) event.getY());
            if (position == LogFragment.this.selectedPosition)
                LogFragment.this.selectedPosition = -1;
            else
                LogFragment.this.selectedPosition = position;
            ((LogAdapter) LogFragment.this.listView.getAdapter()).notifyDataSetChanged();
            return true;
        }

    }


    /**
     * Plain message row. It extends CallTiming only so it can sit in the same adapter, and
     * appendEntry draws it as a large black banner.
     */
    public static class MessageLogEntry extends CallTiming {
        String message;

        public MessageLogEntry(String message) {
            super(new JSONObject());
            this.message = message;
        }

    }


    /**
     * Placeholder row with a fixed message, which appendEntry draws in large gray text.
     */
    public static class EmptyLogEntry extends CallTiming {
        String message;

        public EmptyLogEntry() {
            super(new JSONObject());
            this.message = "No Log Entries to display";
        }

    }


    /**
     * Rows are rebuilt from scratch in getView, so a change to selectedPosition shows after
     * notifyDataSetChanged.
     */
    public class LogAdapter extends ArrayAdapter<CallTiming> {

        LogAdapter() {
            super(LogFragment.this.getActivity(), 0, new ArrayList<CallTiming>());
        }


        private String getEntryText (CallTiming entry) {
            String text = "";
            if (null != entry.getMethod()) {
                text = entry.getMethod();
            }
            return text;
        }


        /**
         * Builds one row's text by appending segments and styling each one from its start index to
         * the current end.
         */
        void appendEntry (SpannableStringBuilder ssb, CallTiming entry, int position) {
            if (entry instanceof LogFragment.MessageLogEntry) {
                int fromIndex = appendText(ssb, " ***** ");
                appendText(ssb, ((LogFragment.MessageLogEntry) entry).message);
                appendText(ssb, " ***** ");
                applyColor(ssb, fromIndex, Color.BLACK);
                applySizeToEnd(ssb, fromIndex, LARGE_SIZE);
            } else if (entry instanceof LogFragment.EmptyLogEntry) {
                int fromIndex = appendText(ssb, ((LogFragment.EmptyLogEntry) entry).message);
                applyColor(ssb, fromIndex, Color.GRAY);
                applySizeToEnd(ssb, fromIndex, LARGE_SIZE);
            } else {
                // Ordinary calls show the method, start time, round-trip time and server-side
                // time. Times over 1000 are drawn in magenta.
                String method = getEntryText(entry);
                if (method.length() > 0) {
                    int fromIndex = appendText(ssb, "  ");
                    appendText(ssb, method);
                    applyColor(ssb, fromIndex, Color.BLACK);
                }
                appendText(ssb, "  ");
                int fromIndex = appendText(ssb, TIME_FORMAT.format(entry.getStartTime()));
                applyColor(ssb, fromIndex, Color.GRAY);
                appendText(ssb, "  " + "Round trip: ");
                fromIndex = appendText(ssb, "" + entry.getElapsedMillis());
                if (entry.getElapsedMillis() > 1000)
                    applyMagentaColor(ssb, fromIndex, ssb.length());
                else
                    applyColor(ssb, fromIndex, Color.GRAY);

                fromIndex = appendText(ssb, "  " + "Server side: ");
                applyColor(ssb, fromIndex, Color.GRAY);
                fromIndex = appendText(ssb, "" + entry.getElapsedTime());
                if (entry.getElapsedTime() > 1000)
                    applyMagentaColor(ssb, fromIndex, ssb.length());
                else
                    applyColor(ssb, fromIndex, Color.GRAY);
                // The medium size covers the whole summary line built so far. Detail text appended
                // below gets its own smaller size.
                applySizeToEnd(ssb, 0, MEDIUM_SIZE);

                // Details appear only for expanded rows whose method is not one of the login or
                // session calls.
                if (isSelected(position) && isLoggable(entry)) {
                    if (entry.getRequest() != null) {
                        appendText(ssb, "\n");
                        fromIndex = appendText(ssb, maskPasswords(entry.getRequest().toString()));
                        applyColor(ssb, fromIndex, Color.RED);
                        applySizeToEnd(ssb, fromIndex, SMALL_SIZE);
                    }
                    if (entry.getResponse() != null) {
                        appendText(ssb, "\n");
                        fromIndex = appendText(ssb, maskPasswords(entry.getResponse().toString()));
                        applyColor(ssb, fromIndex, Color.BLUE);
                        applySizeToEnd(ssb, fromIndex, SMALL_SIZE);
                    }

                    String filterText = getConsoleActivity().getFilterText();
                    if (filterText.length() > 0) {
                        // highlight filter text occurrences
                        String[] terms = filterText.toLowerCase().split(" ");
                        int termIndex = -1;
                        for (String term : terms) {
                            // an empty term would match at every position without end
                            if (term.length() == 0)
                                continue;
                            // termIndex is -1 on entry to each term, which indexOf treats as 0.
                            termIndex = ssb.toString().toLowerCase().indexOf(term, termIndex);
                            while (termIndex > -1) {
                                applyBoldAndColor(ssb, termIndex, termIndex + term.length());
                                termIndex++;
                                termIndex = ssb.toString().toLowerCase().indexOf(term, termIndex);
                            }
                        }
                    }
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

            CallTiming entry = this.getItem(position);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            appendEntry(ssb, entry, position);
            textView.setText(ssb);

            return textView;
        }

        /**
         * Returns true unless the method name occurs as a substring of the listed names. For
         * example, createSession hides its request and response.
         */
        private boolean isLoggable(CallTiming entry) {
            return  ! (null != entry.getMethod() &&
                "login loginAndCreateSession changePassword changePasswordWithChallenge changePasswordAndCreateSession changePasswordAndCreateSessionWithChallenge changePasswordAndCreateSessionDirectly changePasswordAndCreateSessionDirectlyWithChallenge createSession createSessionWithChallenge createSessionDirectly createSessionDirectlyWithChallenge forgotPassword".contains(entry.getMethod()));
        }

        private boolean isSelected(int position) {
            return (position == LogFragment.this.selectedPosition ||
                LogFragment.this.selectedPosition == -2);
        }

        /**
         * Returns the start index of the appended text so callers can style only that segment. A
         * null text appends nothing.
         */
        private int appendText (SpannableStringBuilder ssb, String text) {
            int fromIndex;
            fromIndex = ssb.length();
            if (null == text)
                text = "";
            ssb.append(text);
            return fromIndex;
        }

        private void applyColor(SpannableStringBuilder ssb, int fromIndex, int color) {
            applyStyle(ssb, fromIndex, ssb.length(), color);
        }

        private void applyStyle(SpannableStringBuilder ssb, int fromIndex, int toIndex, int color) {
            ssb.setSpan(new StyleSpan(Typeface.NORMAL), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(color), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        private void applyBoldAndColor(SpannableStringBuilder text, int fromIndex, int toIndex) {
            text.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.MAGENTA), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        private void applyMagentaColor(SpannableStringBuilder ssb, int fromIndex, int toIndex) {
            ssb.setSpan(new ForegroundColorSpan(Color.MAGENTA), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        /**
         * Sizes the text from fromIndex to the current end. Text appended later is sized by its
         * own calls.
         */
        private void applySizeToEnd(SpannableStringBuilder ssb, int fromIndex, int dp) {
            ssb.setSpan(new AbsoluteSizeSpan(dp), fromIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        /**
         * Each replacement runs from a "password":" key, or any key ending in Password, through
         * the last double quote on that line. It writes six asterisks and a closing quote in its
         * place. A null text becomes empty.
         */
        private String maskPasswords (String text) {
            if (text == null)
                text = "";
            String masked = text.replaceAll("\\\"password\\\":\\\".*\\\"", "\"password\":\"******\\\"");
            masked = masked.replaceAll("Password\\\":\\\".*\\\"", "Password\":\"******\\\"");

            return masked;
        }

    }

}
