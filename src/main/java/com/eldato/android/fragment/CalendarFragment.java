package com.eldato.android.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.base.data.model.ListRow;
import app.dialog.client.CalendarDef;
import app.dialog.client.FormModelComponent;
import app.dialog.client.ItemDef;
import app.dialog.client.PaneId;

import com.eldato.android.DialogHelper;
import com.eldato.android.RecordDateTimes;
import com.eldato.android.activity.ActivityController;
import com.eldato.android.component.cVCalendarView.CalendarEvent;
import com.eldato.android.controller.ControllerContext;
import com.eldato.android.controller.ViewContextLauncher;
import com.eldato.android.controller.WorkbenchActivityLauncher;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class CalendarFragment extends BaseFragment implements CalendarPickerView.OnDateSelectedListener {

    private enum DisplayState {normal, loading, pending}

    private ViewContextLauncher presenter;
    private CalendarPickerView calendarView;

    private TextView yearLabel;
    private Button prevYearButton;
    private Button nextYearButton;

    private int displayedYear;

    //
    // Use this to delay remote calendar loading when the year toggle buttons are pressed.
    //
    private Handler handler;

    @Override
    public String getSubtitle() {
        return getViewDef() == null ? null : getViewDef().getTitle();
    }

    @Override
    public void updateMenu(MenuHost.MenuEvent event) {

    }

    /**
     * Collects the dates of the events in the cached event list.
     * This does NOT perform a query to update the calendar cache.
     */
    private ArrayList<Date> collectEventDates() {
        ArrayList<Date> dates = new ArrayList<Date>();

        // With no rows the list comes back empty, so the calendar shows no highlighted dates and
        // nothing below is read.
        if (getEventList().getRowCount() == 0) {
            return dates; // list will be empty.
        }

        CalendarDef viewDef = getViewDef();
        for (ListRow l : getEventList().getRows()) {

            if (l.getRecordAttributes() != null) {
                Log.d("acme", "Calendar annotation: " + l.getRecordAttributes());
            }

            //check to see if the occur date or start date contain data
            //if they do, add the date to the list
            if (l.getValue(viewDef.getOccurDateProperty()) != null) {
                LocalDate ld1 = (LocalDate) l.getValue(viewDef.getOccurDateProperty());
                Log.d("Calendar", "getOccurDateProperty(): " + ld1.toString());
                // An occur date and a start date on the same row each add an entry, so one row can
                // yield two dates.
                dates.add(ld1.toDateTimeAtStartOfDay().toDate());
            }

            // Only the start day is highlighted; a multi-day event still marks a single date.
            if (l.getValue(viewDef.getStartDateProperty()) != null) {
                int daysInEvent = 0;
                LocalDate ld1 = null, ld2 = null;

                //read out start date
                if (l.getValue(viewDef.getStartDateProperty()) instanceof LocalDateTime) {
                    LocalDateTime startDT = (LocalDateTime) l.getValue(viewDef.getStartDateProperty());
                    ld1 = startDT.toLocalDate();

                } else if (l.getValue(viewDef.getStartDateProperty()) instanceof LocalDate) {
                    ld1 = (LocalDate) l.getValue(viewDef.getStartDateProperty());

                }

                //read out end date
                if (l.getValue(viewDef.getEndDateProperty()) instanceof LocalDateTime) {
                    LocalDateTime endDT = (LocalDateTime) l.getValue(viewDef.getEndDateProperty());
                    ld2 = endDT.toLocalDate();

                } else if (l.getValue(viewDef.getEndDateProperty()) instanceof LocalDate) {
                    ld2 = (LocalDate) l.getValue(viewDef.getEndDateProperty());

                }

                if (ld1 != null && ld2 != null) {
                    daysInEvent = Days.daysBetween(ld1, ld2).getDays();
                }

                Log.d("calendar", "Event is " + Integer.toString(daysInEvent) + " days");

                if (ld1 != null) {
                    Log.d("Calendar", "getStartDateProperty(): " + ld1.toString());
                }
                if (ld2 != null) {
                    Log.d("Calendar", "getEndDateProperty(): " + ld2.toString());
                }

                // If the start value is neither LocalDateTime nor LocalDate, ld1 is null here and
                // this line throws.
                dates.add(ld1.toDateTimeAtStartOfDay().toDate());
                Log.d("calendar", "date added, single day only:" + ld1.toString());
            }
        }

        return dates;
    }


    /**
     * Asynchronously fetch data.
     */
    private class LoadCalendarTask extends AsyncTask<String, Void, Exception> {

        /**
         * Created in onPreExecute and cleared in onPostExecute, both on the UI thread, so it is
         * non-null only while a load runs.
         */
        ProgressDialog progressDialog;

        @Override
        protected synchronized Exception doInBackground(String... voids) {

            Exception ee = null;

            // unflag the data
            getAppSession().setPageFlag(getActivityId(), false);

            try {
                // For displayedYear 2024 the query reads "CALENDAR:2024-1-1:2024-12-31", with
                // months and days not zero-padded.
                String query = "CALENDAR:" + displayedYear + "-1-1:" + displayedYear + "-12-31";
                Log.d("calendar", query);
                getDataSource().fetchRowsMatching(query);

            } catch (Exception e) {
                // Any failure is returned rather than thrown so onPostExecute, on the UI thread,
                // can show it.
                ee = e;

            }

            return ee;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading calendar data...");
            progressDialog.show();
            updateYearControls(DisplayState.loading);
        }

        @Override
        protected void onPostExecute(Exception ee) {

            if (ee != null) {
                DialogHelper.showError(ee);
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;

            // Rebuild the calendar for the loaded year.
            if (ee == null && getActivityModel() != null && !getActivityModel().isNotReady()) {
                setupCalendar();
            }

        }


        @Override
        protected void onProgressUpdate(Void... voids) {
            // not used here.
        }
    }

    /**
     * First day of displayed year (Jan 1).
     */
    private Date getFirstDayOfYear() {
        // Fields not set here, such as the time of day, keep their current values from
        // getInstance().
        Calendar yearDay = Calendar.getInstance();

        yearDay.set(Calendar.YEAR, displayedYear);
        yearDay.set(Calendar.MONTH, 1);
        // Setting DAY_OF_YEAR last overrides the month set just above, so the result is Jan 1 of
        // displayedYear.
        yearDay.set(Calendar.DAY_OF_YEAR, 1);

        return yearDay.getTime();
    }

    /**
     * End of the displayed calendar year (Jan 1 of the following year).
     */
    private Date getLastDayOfYear() {
        Calendar yearDay = Calendar.getInstance();

        // The widget's max date is exclusive, so Jan 1 of the following year keeps Dec 31 selectable.
        yearDay.set(Calendar.YEAR, displayedYear + 1);
        yearDay.set(Calendar.MONTH, 1);
        yearDay.set(Calendar.DAY_OF_YEAR, 1);

        return yearDay.getTime();
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Collects the event dates and passes them to the Calendar Widget.
     */
    private void refreshDates() {
        ArrayList<Date> dates = collectEventDates();
        calendarView.highlightDates(dates);
    }

    /**
     * Initialize Calendar Widget with its start and end dates, and the currently selected date
     * based on whether we're currently looking at today's year or not.
     */
    private void setupCalendar() {

        // The widget's range is a single calendar year, so changing years means rebuilding it
        // here.
        CalendarPickerView.FluentInitializer fluentI = calendarView.init(getFirstDayOfYear(), getLastDayOfYear());

        fluentI.inMode(CalendarPickerView.SelectionMode.SINGLE);

        // Today is preselected only in the current year, because any other year's range does not
        // contain today.
        if (displayedYear == getCurrentYear()) {
            Date today = Calendar.getInstance().getTime();
            fluentI.withSelectedDate(today); // Otherwise, there's no current selection.
        }

        // Putting the label back to normal here also clears any "pending" or "loading" text.
        updateYearControls(DisplayState.normal);

        refreshDates();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInactive()) {
            // Every resume starts a fresh remote load, unless isInactive() reports the fragment is
            // closing or detached.
            new LoadCalendarTask().execute();
        }
    }

    @Override
    public void onPause() {
        // Pending year reloads are dropped; onResume loads the displayed year again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);
        handler = new Handler();
    }

    @Override
    public void onDataChanged(String activityId) {
        boolean inactive = isInactive();
        if (inactive) return;

    }

    @Override
    public void onDataRefreshed(String activityId) {
        // Refreshes for other activities, or before the view exists, are ignored.
        if (getActivityId().equals(activityId) && contentView != null) {

            // request data from the database
            new LoadCalendarTask().execute();

        }
    }

    /**
     * Rather than refreshing immediately, a new data refresh is scheduled
     * to be run 1.5 seconds in the future.   If this task runs more than once,
     * it will check the desired year against the current index and only request
     * update to data views which are still in sync.
     */
    private void scheduleReload(final int pendingYear) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                reloadIfYearMatches(pendingYear);
            }
        };

        int delayMillis = 1500;
        handler.postDelayed(r, delayMillis);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each time the view is created it goes back to the current year; a year picked earlier is
        // not kept.
        displayedYear = getCurrentYear();

        ViewGroup v = (ViewGroup) inflater.inflate(LayoutResources.panel_calendar, container, false);

        this.presenter = new ViewContextLauncher((WorkbenchActivityLauncher) getFormContext());
        this.calendarView = (CalendarPickerView) v.findViewById(ResourceIds.calendar_view);

        calendarView.setOnDateSelectedListener(this);

        yearLabel = (TextView) v.findViewById(ResourceIds.cYearLabel);
        nextYearButton = (Button) v.findViewById(ResourceIds.cNextYear);
        prevYearButton = (Button) v.findViewById(ResourceIds.cPrevYear);

        // This first setup runs before any load for the year, so it shows whatever rows are
        // already cached.
        setupCalendar();

        nextYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The year changes at once, but loading waits for scheduleReload, so quick clicks
                // add up to one fetch.
                displayedYear++;

                updateYearControls(DisplayState.pending);
                scheduleReload(displayedYear);
            }
        });

        prevYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayedYear--;

                updateYearControls(DisplayState.pending);
                scheduleReload(displayedYear);
            }
        });

        return v;
    }

    /**
     * Helper method to get a list of events that occur on the specified date.
     */
    private List<RecordDateTimes> findEventsOn(Date date) {
        // Only rows whose date range covers the tapped day are kept for the day panel.
        LocalDate searchDate = LocalDate.fromDateFields(date);
        CalendarDef viewDef = getViewDef();
        List<RecordDateTimes> outList = new ArrayList<RecordDateTimes>();

        if (getEventList().getRows() != null) {

            for (ListRow l : getEventList().getRows()) {
                RecordDateTimes currentEvent = new RecordDateTimes(l, viewDef);

                if (isDateInRange(currentEvent.getEffectiveDate(), currentEvent.dueDate, searchDate)) {
                    if (viewDef.getDescriptionProperty() != null) {
                        String recordData = (String) l.getValue(viewDef.getDescriptionProperty());
                        currentEvent.title = recordData;
                    }

                    // An event with no start or end date is treated as an all day event.
                    if (currentEvent.dueTime == null && currentEvent.getEffectiveTime() == null) {
                        currentEvent.required = true;
                    }
                    outList.add(currentEvent);
                }

            }

        }

        return outList;
    }

    @Override
    public void onDateSelected(Date date) {
        Log.d("calendar", "onDateSelected");
        ArrayList<CalendarEvent> calEventArray = toCalendarEvents(findEventsOn(date));
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        ItemDef item = getWorkbench().getAttribute(getFormId());
        CalendarDayPanel dayPan = CalendarDayPanel.newInstance(calEventArray);

        try {
            FormModelComponent fmc = getFormContext().findRecord(getEventList().getSource());
            showEventList(dayPan, false, item.getCalendar().getPaneId(), item, fmc, "CvAbstractFragmentActivity.calendarView");

            // The day panel is added over the activity's content view and put on the back stack,
            // so Back returns to the calendar.
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // fragment open transition
            mFragmentTransaction.setTransition(4097);
            mFragmentTransaction.add(getActivity().findViewById(android.R.id.content).getId(), dayPan, "dayView");
            mFragmentTransaction.addToBackStack((String) null);
            mFragmentTransaction.commit();
        } catch (Exception e) {
            DialogHelper.showError(e);
        }

    }

    @Override
    public void onDateUnselected(Date date) {
    }

    /**
     * Handler is checking for delayed reloads.  If the current year has changed since the query was launched
     * we drop the reload.   If not, we go ahead with loading data.
     */
    private void reloadIfYearMatches(int year) {
        // A reload scheduled for a year the user has since clicked past is dropped.
        if (year == displayedYear) {
            new LoadCalendarTask().execute();
        }
    }

    public void onMonthDisplayed(int month, int year) {

        Log.d("calendar", "month: " + Integer.toString(month) + " year: " + Integer.toString(year));

    }

    /**
     * Converts the event records to a List of CalendarEvent.
     */
    private ArrayList<CalendarEvent> toCalendarEvents(List<RecordDateTimes> dtoArray) {
        Log.d("calendar", "onDateSelected");
        ArrayList<CalendarEvent> calEventArray = new ArrayList<CalendarEvent>();

        //loop through each event
        for (int i = 0; i < dtoArray.size(); i = i + 1) {
            RecordDateTimes cevent = dtoArray.get(i);

            GregorianCalendar stopCal = null;
            LocalDate startDate = cevent.getEffectiveDate();
            LocalTime startTime = cevent.getEffectiveTime();

            GregorianCalendar gcal;

            if (startTime != null) {
                gcal = new GregorianCalendar(startDate.get(DateTimeFieldType.year()), startDate.get(DateTimeFieldType.monthOfYear()) - 1, startDate.get(DateTimeFieldType.dayOfMonth()), startTime.get(DateTimeFieldType.hourOfDay()), startTime.get(DateTimeFieldType.minuteOfHour()), 0);

            } else {
                gcal = new GregorianCalendar(startDate.get(DateTimeFieldType.year()), startDate.get(DateTimeFieldType.monthOfYear()) - 1, startDate.get(DateTimeFieldType.dayOfMonth()));

            }

            LocalDate stopDate = cevent.dueDate;
            if (stopDate != null) {
                LocalTime stopTime = cevent.dueTime;

                if (stopTime != null) {
                    //has an end time
                    stopCal = new GregorianCalendar(stopDate.get(DateTimeFieldType.year()), stopDate.get(DateTimeFieldType.monthOfYear()) - 1, stopDate.get(DateTimeFieldType.dayOfMonth()), stopTime.get(DateTimeFieldType.hourOfDay()), stopTime.get(DateTimeFieldType.minuteOfHour()), 0);
                } else {
                    stopCal = new GregorianCalendar(stopDate.get(DateTimeFieldType.year()), stopDate.get(DateTimeFieldType.monthOfYear()) - 1, stopDate.get(DateTimeFieldType.dayOfMonth()));

                }
            }


            int myColor = cevent.upperBound;

            // A color of -1 means none was given, so the platform light blue is used.
            if (myColor == -1) {
                myColor = getResources().getColor(android.R.color.holo_blue_light);
            }

            CalendarEvent l = new CalendarEvent(myColor, cevent.lowerBound, cevent.title, gcal, stopCal, cevent.required, cevent.key);
            calEventArray.add(l);
        }

        return calEventArray;
    }

    /**
     * Determine whether the event's date range contains the calendar's date.
     *
     * @param start  Start date
     * @param end    End date (optional, assumes single-day if missing)
     * @param target Calendar date
     */
    private boolean isDateInRange(LocalDate start, LocalDate end, LocalDate target) {

        LocalDate rangeEnd;
        // A missing end date makes this a single-day event: the range is just the start date.
        if (end == null) {
            rangeEnd = start;
        } else {
            rangeEnd = end;
        }

        if (start != null) {
            Log.d("calendar", "Start: " + start.toString());
        }
        if (end != null) {
            Log.d("calendar", "End: " + end.toString());
        }
        if (target != null) {
            Log.d("calendar", "Target: " + target.toString());
        }

        // Both ends are inclusive: the target matches when it is neither before start nor after
        // the range end. Any null returns false.
        return start != null
                && rangeEnd != null
                && target != null
                && !target.isBefore(start)
                && !target.isAfter(rangeEnd);
    }

    private void updateYearControls(DisplayState state) {

        // The buttons show the years they go to, so in 2024 they read 2023 and 2025.
        prevYearButton.setText(String.valueOf(displayedYear - 1));
        nextYearButton.setText(String.valueOf(displayedYear + 1));

        String newText = String.valueOf(displayedYear);

        if (state == DisplayState.pending) {
            newText += " (pending)";
        } else if (state == DisplayState.loading) {
            newText = "Loading... (" + String.valueOf(displayedYear) + ")";
        }
        yearLabel.setText(newText);


    }


    /**
     * Builds a view context for the given item and hands it to the target fragment.
     *
     * @param main      The fragment that receives the new activity model
     * @param withPane  Whether to launch with the given pane
     * @param paneId
     * @param itemDef   The panel definition for this calendarView entry.
     * @param modelData Data from this calendarView entry
     * @param tag       View type set on the new context
     */
    private void showEventList(BaseFragment main, boolean withPane,
                               PaneId paneId, ItemDef itemDef, FormModelComponent modelData, String tag) {
        // With withPane false, as when a date is tapped, buildContext is used and paneId is not
        // read.
        ControllerContext context = null;
        if (withPane) {
            context = presenter.launchPanel(modelData, paneId, itemDef, "");

        } else {
            context = presenter.buildContext(modelData, itemDef, "");

        }

        context.setViewType(tag);
        // The new controller wraps this fragment's activity model, so the target fragment shares
        // its parent context.
        main.setActivityModel(new ActivityController(this.getActivityModel(), context));

    }
}
