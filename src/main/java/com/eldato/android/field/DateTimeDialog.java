/*
 * Builds and shows a modal picker for a date, a time, or both, and opens it as soon as any of the
 * three constructors runs. The one non-null listener sets the mode. It decides which pickers
 * become ViewPager pages, the title, the value-text format, and which callback the Set and Clear
 * buttons call. Both pickers write into the single shared dateTime field, so the date-only and
 * time-only modes still hold a full date-time and hand back only part of it. In timestamp mode,
 * page 0 is the date and page 1 is the time; the user moves between them with two toggle buttons
 * or, in compact mode, by swiping.
 */
package com.eldato.android.field;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.core.ValueFormatter;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.DialogHelper;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DateTimeDialog {

    /**
     * Receives the chosen date, or null when the user presses Clear.
     */
    public interface DateEnteredListener {
        public void onDateEntered(LocalDate date);
    }

    /**
     * Receives the chosen time, or null when the user presses Clear.
     */
    public interface TimeEnteredListener {
        public void onTimeEntered(LocalTime time);
    }

    /**
     * Receives the chosen date and time together, or null when the user presses Clear.
     */
    public interface TimestampEnteredListener {
        public void onTimestampEntered(LocalDateTime timestampEntered);
    }

    private Context context;
    private DateEnteredListener dateListener;
    private TimeEnteredListener timeListener;
    private TimestampEnteredListener timestampListener;
    /**
     * The value being edited. Each picker callback replaces it with a new instance from withDate
     * or withTime, and the Set button reads it when the dialog closes.
     */
    private LocalDateTime dateTime;
    private TextView valueLabel;
    private Button dateButton;
    private Button timeButton;
    /**
     * This is static, so the compact-mode swipe hint appears at most once while the class stays
     * loaded, across every dialog instance.
     */
    private static boolean swipeHintShown;

    /**
     * Date mode: only dateListener is set, so just the date picker is shown. A null date falls
     * back to a value built from new LocalDate(), the current day.
     */
    public DateTimeDialog(Context context, DateEnteredListener listener, LocalDate date) {
        this.context = context;
        this.dateListener = listener;
        if (date != null) {
            this.dateTime = date.toLocalDateTime(new LocalTime());
        } else {
            this.dateTime = new LocalDate().toLocalDateTime(new LocalTime());
        }
        show();
    }

    /**
     * Time mode: only timeListener is set, so just the time picker is shown. The date part is
     * always built from new LocalDate().
     */
    public DateTimeDialog(Context context, TimeEnteredListener listener, LocalTime time) {
        this.context = context;
        this.timeListener = listener;
        if (time != null) {
            this.dateTime = new LocalDate().toLocalDateTime(time);
        } else {
            this.dateTime = new LocalDate().toLocalDateTime(new LocalTime());
        }
        show();
    }

    /**
     * Timestamp mode: both pickers are shown. A non-null timestamp is copied into a new
     * LocalDateTime before editing starts.
     */
    DateTimeDialog(Context context, TimestampEnteredListener listener, LocalDateTime timestamp) {
        this.context = context;
        this.timestampListener = listener;
        if (timestamp != null) {
            this.dateTime = new LocalDateTime(timestamp);
        } else {
            this.dateTime = new LocalDate().toLocalDateTime(new LocalTime());
        }
        show();
    }

    /**
     * Adds the content views top to bottom in this order: pager, then the toggle button bars in
     * timestamp mode, then the value label on larger screens, then a 3dp black border. It then
     * wraps them in a non-cancelable AlertDialog.
     */
    private void show() {

        final TouchLockViewPager pager;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        pager = new TouchLockViewPager(getContext());
        // Swiping between the date and time pages is only enabled in compact mode
        pager.setSwipeEnabled(isCompact());
        pager.setId(ResourceIds.control_1);
        // The pager takes its size from getDialogWidth and getDialogHeight. For example, portrait
        // and not compact gives 250dp by 400dp, and compact landscape gives 500dp by 200dp.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        pagerParams.gravity = Gravity.CENTER_HORIZONTAL;
        pagerParams.setMargins(0, DisplayUtils.dpToPx(20), 0, 0);
        layout.addView(pager, pagerParams);

        // Page order matters. The date page is added first when present, so in timestamp mode
        // index 0 is the date and index 1 is the time, which the setCurrentItem calls rely on. In
        // time mode the time picker is the only page, at index 0.
        final List<View> pages = new ArrayList<View>();
        { // Date
            if (timeListener == null) {
                DatePicker datePicker;
                // Compact mode and pre-Lollipop devices get the spinner-style layout; otherwise
                // the platform's default DatePicker is created directly.
                if (isCompact() || !AndroidApplicationProvider.isLollipopOrLater()) {
                    datePicker = (DatePicker) inflateView(inflater, LayoutResources.template_date_picker_spinner);
                } else {
                    datePicker = new DatePicker(getContext());
                }
                initDatePicker(datePicker, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker reports months from zero, hence the +1. For example, December
                        // arrives as 11 and is stored as 12.
                        dateTime = dateTime.withDate(year, month + 1, dayOfMonth);
                        updateValueText();
                        // This applies only in timestamp mode. Compact layouts rely on swiping, so
                        // they show a one-time hint; larger layouts jump straight to the time page
                        // and swap the toggle buttons.
                        if (timestampListener != null) {
                            if (isCompact()) {
                                if (!swipeHintShown) {
                                    swipeHintShown = true;
                                    DialogHelper.showMessage("Swipe left to change time.  Grab from far right");
                                }
                            } else {
                                // dateButton and timeButton are non-null here, because timestamp
                                // mode always creates both in the time block before the dialog is
                                // shown.
                                pager.setCurrentItem(1);
                                dateButton.setVisibility(View.VISIBLE);
                                timeButton.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                pages.add(datePicker);
            }
        }
        { // Time
            if (dateListener == null) {
                TimePicker timePicker;
                if (isCompact()) {
                    timePicker = (TimePicker) inflateView(inflater, LayoutResources.template_time_picker_spinner);
                } else {
                    timePicker = new TimePicker(getContext());
                }
                initTimePicker(timePicker, new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        // Seconds and milliseconds are reset to zero, so 14:30:45.500 becomes
                        // 14:30:00.000 after any time change.
                        dateTime = dateTime.withTime(hourOfDay, minuteOfHour, 0, 0);
                        updateValueText();
                    }
                });
                pages.add(timePicker);

                // Toggle buttons exist only in timestamp mode. Time starts visible and Date hidden
                // because the pager opens on page 0.
                if (timestampListener != null) {
                    timeButton = createToggleButton(inflater, layout, "Time");
                    timeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.setCurrentItem(1);
                            timeButton.setVisibility(View.GONE);
                            dateButton.setVisibility(View.VISIBLE);
                        }
                    });
                    dateButton = createToggleButton(inflater, layout, "Date");
                    dateButton.setVisibility(View.GONE);
                    dateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.setCurrentItem(0);
                            dateButton.setVisibility(View.GONE);
                            timeButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
        DateTimePagerAdapter pagerAdapter = new DateTimePagerAdapter(pages);
        pager.setAdapter(pagerAdapter);

        // valueLabel is created only under this condition, and updateValueText tests the same
        // condition before using it. The two checks must stay identical, or updateValueText would
        // reach a null label.
        if (!AndroidApplicationProvider.getInstance().isSmallFormFactor(getContext())) { // tablets and larger
            valueLabel = new TextView(getContext());
            updateValueText();
            valueLabel.setTextSize(isTablet() ? 10 : 15);
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            valueParams.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(valueLabel, valueParams);
        }

        View borderView = new View(getContext());
        borderView.setBackgroundColor(Color.BLACK);
        // The border spans the content width and is 3dp tall, below the value label.
        ViewGroup.LayoutParams borderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(3));
        layout.addView(borderView, borderParams);

        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returns only the part that matches the mode. The constructors set
                        // exactly one listener, so exactly one branch runs.
                        Log.d("EXAMPLEAPP", "set");
                        if (dateListener != null) {
                            dateListener.onDateEntered(dateTime.toLocalDate());
                        } else if (timeListener != null) {
                            timeListener.onTimeEntered(dateTime.toLocalTime());
                        } else if (timestampListener != null) {
                            timestampListener.onTimestampEntered(dateTime);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("EXAMPLEAPP", "cancel");
                    }
                })
                .setNeutralButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear reports null to the active listener to signal that the value was
                        // removed.
                        Log.d("EXAMPLEAPP", "clear");
                        if (dateListener != null) {
                            dateListener.onDateEntered(null);
                        } else if (timeListener != null) {
                            timeListener.onTimeEntered(null);
                        } else if (timestampListener != null) {
                            timestampListener.onTimestampEntered(null);
                        }
                    }
                })
                .setView(layout)
                .create();
        // With the dialog non-cancelable, the back key does not dismiss it, so it closes through
        // its buttons.
        dialog.setCancelable(false);
        dialog.show();

        // This is diagnostic only: it logs the measured widths of the pages on each layout pass,
        // and the listener stays registered.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("EXAMPLEAPP", "View width: " + pages.get(0).getMeasuredWidth());
                if (pages.size() > 1) {
                    Log.d("EXAMPLEAPP", "View width: " + pages.get(1).getMeasuredWidth());
                }
            }
        });
    }

    private View inflateView(LayoutInflater inflater, int id) {
        return inflater.inflate(id, null); // null OK since we will add the view to our own container.
    }

    /**
     * Serves the picker views that were already built. Each page is wrapped in a new
     * RelativeLayout sized like the pager, and that wrapper is added to the container and returned
     * as the page key.
     */
    private class DateTimePagerAdapter extends PagerAdapter {
        private List<View> pages;

        DateTimePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Date" : "Time";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout pageLayout = new RelativeLayout(getContext());
            pageLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams pageLayoutParams = new RelativeLayout.LayoutParams(getDialogWidth(), getDialogHeight());
            pageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pageLayout.addView(pages.get(position), pageLayoutParams);
            container.addView(pageLayout);
            return pageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The match works because instantiateItem returns the wrapper view itself as the key.
            return view == o;
        }
    }

    /**
     * ViewPager whose swiping can be disabled
     */
    private class TouchLockViewPager extends ViewPager {

        /**
         * Defaults to true; show() overrides it with isCompact().
         */
        private boolean swipeEnabled = true;

        public TouchLockViewPager(Context context) {
            this(context, null);
        }

        public TouchLockViewPager(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public void setSwipeEnabled(boolean enabled) {
            this.swipeEnabled = enabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // When swiping is disabled, the && stops super from being called, so the pager neither
            // intercepts touches meant for the picker nor scrolls. Page changes then come only
            // from setCurrentItem.
            boolean result = this.swipeEnabled && super.onInterceptTouchEvent(event);
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = this.swipeEnabled && super.onTouchEvent(event);
            return result;
        }
    }

    /**
     * Wraps the inflated button in its own button-bar-styled LinearLayout and appends that bar to
     * layout. The bars therefore appear under the pager in the order they are created, and the
     * caller wires up the returned button.
     */
    private Button createToggleButton(LayoutInflater inflater, ViewGroup layout, String label) {
        LinearLayout buttonBar = new LinearLayout(getContext(), null, android.R.style.DeviceDefault_ButtonBar);
        buttonBar.setOrientation(LinearLayout.VERTICAL);
        Button button = (Button) inflateView(inflater, LayoutResources.template_button);
        button.setText(label);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(0, DisplayUtils.dpToPx(20), 0, 0);
        buttonBar.addView(button, buttonParams);
        layout.addView(buttonBar);
        return button;
    }

    /**
     * Called on every picker change, and once when the label is created. It does nothing on small
     * form factors, where no label exists.
     */
    private void updateValueText() {
        if (!AndroidApplicationProvider.getInstance().isSmallFormFactor(getContext())) { // tablets and larger
            valueLabel.setText(getValueText());
        }
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Checks the listeners in date, time, timestamp order and formats the whole dateTime to suit
     * the mode. It returns null if no listener is set.
     */
    private String getValueText() {
        if (this.dateListener != null) {
            return ValueFormatter.formatDate(this.dateTime);
        }
        if (this.timeListener != null) {
            return ValueFormatter.formatTime(this.dateTime);
        }
        if (this.timestampListener != null) {
            return ValueFormatter.formatDateTime(this.dateTime);
        }
        return null;
    }

    private int getDialogHeight() {
        // Height is 200dp in compact mode, otherwise 400dp in portrait or 300dp in landscape.
        return isCompact() ? DisplayUtils.dpToPx(200) : DisplayUtils.dpToPx(isPortrait() ? 400 : 300);
    }

    private int getDialogWidth() {
        // Width is 250dp in portrait and 500dp in landscape, regardless of compact mode.
        return DisplayUtils.dpToPx(isPortrait() ? 250 : 500);
    }

    private Resources getResources3() {
        return this.getContext().getResources();
    }

    private String getDialogTitle() {
        if (this.dateListener != null) {
            return "Date Entry";
        }
        if (this.timeListener != null) {
            return "Time Entry";
        }
        if (this.timestampListener != null) {
            return "Timestamp Entry";
        }
        return null;
    }

    private boolean isLandscape() {
        return !this.isPortrait();
    }

    private boolean isPortrait() {
        return this.getResources3().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isTablet() {
        return AndroidApplicationProvider.getInstance().isSmallFormFactor(getContext());
    }

    // Space is REALLY limited on phone for landscape mode
    private boolean isCompact() {
        // True only for landscape combined with isTablet(). It controls swipe enabling, spinner
        // layouts and the 200dp page height.
        return isLandscape() && isTablet();
    }

    private void initDatePicker(DatePicker datePicker, DatePicker.OnDateChangedListener onDateChangedListener) {
        // Seeds the picker from dateTime and attaches the change listener in the same init call.
        datePicker.init(this.dateTime.getYear(), this.dateTime.getMonthOfYear() - 1, this.dateTime.getDayOfMonth(), onDateChangedListener);
    }

    private void initTimePicker(TimePicker timePicker, TimePicker.OnTimeChangedListener onTimeChangedListener) {
        // The hour and minute are set before the listener is attached, so these two setters do not
        // reach onTimeChanged.
        timePicker.setCurrentHour(this.dateTime.getHourOfDay());
        timePicker.setCurrentMinute(this.dateTime.getMinuteOfHour());
        timePicker.setOnTimeChangedListener(onTimeChangedListener);
    }

}
