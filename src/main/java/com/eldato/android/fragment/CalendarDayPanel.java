/*
 * Builds a one-day calendar screen from a list of events: all-day events become fixed-height rows
 * in a top strip, and each timed event goes into one of 24 hour rows of a grid, chosen by its
 * start hour. The events come from newInstance or from saved state in onCreateView, which then
 * calls populateHours to build every view. Scroll changes reach onScrollChanged, which finds the
 * hour rows overlapping the viewport and lets updateAmPm choose which AM/PM labels show, recording
 * the chosen row in topHour so it survives a state save. Tapping an event sends its location tag
 * as the object id to openEvents, which runs the event list's menu action through the dialog
 * controller behind a progress message.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.controller.DialogController;
import app.dialog.client.MenuAction;

import com.eldato.android.EldatoLog;
import com.eldato.android.DialogHelper;
import com.eldato.android.component.cVCalendarView.CalendarEvent;
import com.eldato.android.component.cVCalendarView.EventHeightCalculator;
import com.eldato.android.component.cVCalendarView.ObservableScrollView;
import com.eldato.android.component.cVCalendarView.ScrollViewListener;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class CalendarDayPanel extends BaseFragment implements
		ScrollViewListener, View.OnClickListener {

	/**
	 * Both all-day and timed events share this list; newInstance or restored state replaces it as
	 * a whole, and populateHours reads it to build every view.
	 */
	private ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();

	private ViewGroup rootView;
	private GridLayout hourGrid;
	private ObservableScrollView scrollView;
	private ObservableScrollView allDayScrollView;
	private ViewGroup allDayContainer;
	/**
	 * Hour-row index (0 to 23) whose AM/PM label counts as the top label. It is saved with the
	 * events, restored in onCreateView, and read by populateHours to show that label on the first
	 * build.
	 */
	private int topHour;

	/**
	 * Prefix for timed event text, e.g. an event starting 09:05 is shown as "9:05 AM: " followed
	 * by its title.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

	@SuppressLint("NewApi")
	private int columnCount(){
		return this.hourGrid.getColumnCount();
	}

	 /**
	  * Display labels for the 24 grid rows, where the array index is the hour of day: index 0
	  * shows 12 (midnight) and index 13 shows 1 (1 PM).
	  */
	 private static final int[] HOURS = {12,1,2,3,4,5,6,7,8,9,10,11,12,1,2,3,4,5,6,7,8,9,10,11};
	 
	 @SuppressLint("NewApi")
	   private void populateHours() {
	      // Needs allDayContainer, allDayScrollView and hourGrid already looked up by
	      // onCreateView, and must run while the fragment has an activity.
	      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
	             Context.LAYOUT_INFLATER_SERVICE);

	      // The all-day strip is cleared first, so a rebuild does not stack a second copy of those
	      // rows.
	      allDayContainer.removeAllViews();
	      int numEvents = 0;
	      for (CalendarEvent e : this.events) {
	    	  if (e.isAllDay()) {
	    		  TextView tv = new TextView(getActivity());
	    		  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	    		    		ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(40));
	    		  layoutParams.setMargins(1, 1, 1, 1);
	    		  tv.setLayoutParams(layoutParams);
	    		  tv.setText(e.getTitle());
	    		  
	    		  // A colour of -1 means the event has no colour of its own, so the theme's dark
	    		  // primary text colour is used instead.
	    		  if(e.getColor() != -1)tv.setTextColor(e.getColor());
	    		  else tv.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
	    		  tv.setBackgroundColor(e.getEventId());
	    		  //set the size of the text
	    		  tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	    		  tv.setPadding(5, 5, 0, 0);
	    		  // The location string is the tag that onClick reads back and passes on as the
	    		  // object id.
	    		  tv.setTag(e.getLocation());
	    		  tv.setOnClickListener(this);
	    		  allDayContainer.addView(tv);
	    		  numEvents++;
	    	  }
	      }
	      
	      // With four or more all-day events, the scroll view holding them gets a fixed height of
	      // 130dp. Four 40dp rows already need 160dp, so the strip no longer grows with its rows.
	      // Below four, the height from the layout is kept.
	      if(numEvents >= 4)
	      {
	    	  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    		    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(130));
	    	  allDayScrollView.setLayoutParams(params);
	      }
	      
	   // populate with actual 24 hours of events
	      for (int index = 0; index < HOURS.length; ++index) {
	    	LinearLayout hourRoot = (LinearLayout) inflater.inflate(LayoutResources.generic_hour_list_item, null);
	         
	    	LinearLayout appointmentItems = (LinearLayout) hourRoot.findViewById(ResourceIds.generic_appointment_items);
	        //append hour view to cell
	        TextView hourTextView = (TextView) hourRoot.findViewById(ResourceIds.hour_textView);
	        TextView amPmText = (TextView) hourRoot.findViewById(ResourceIds.generic_am_pm_textView);
	            
	        hourTextView.setText(Integer.toString(HOURS[index]));
	        // Indexes 0 to 11 are morning rows and 12 to 23 are afternoon rows.
	        if (index <12) {
	        	amPmText.setText("AM");
	        } else {
	        	amPmText.setText("PM");
	        }
	        
	       // At first build, the AM/PM label is made visible only on the topHour row and the noon
	       // row. Every other row keeps the visibility its inflated layout gives it until
	       // updateAmPm runs.
	       if(index == topHour || (index == 12)){
	    	   amPmText.setVisibility(View.VISIBLE);
	       }
	  
	    	  Log.d("calendar", "Events :" + Integer.toString(events.size()));
	            for (CalendarEvent e : this.events) {
	            	 if (!e.isAllDay()) {
	            // An event is placed only in the row of its start hour of day. For example, an
	            // event starting at 14:30 goes into row 14, labelled 2 PM, and
	            // EventHeightCalculator gives its height in dp.
	            if(e.getStartTime().get(GregorianCalendar.HOUR_OF_DAY) == index){
	            	TextView eventTextView = new TextView(getActivity());
	            	int h = EventHeightCalculator.computeEventHeight(e, getActivity());
	            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
	            			DisplayUtils.dpToPx(h));
	            	layoutParams.setMargins(1, 1, 1, 1);
	            	eventTextView.setLayoutParams(layoutParams);
	            	//append event to cell
	            	eventTextView.setText(timeFormat.format(e.getStartTime().getTime())+": "+e.getTitle());
	            	eventTextView.setBackgroundColor(e.getEventId());
		    		  eventTextView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
	            	//set the size of the text
	            	 eventTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		    		  eventTextView.setPadding(5, 5, 0, 0);
		    		  eventTextView.setTag(e.getLocation());
		    		  eventTextView.setOnClickListener(this);
	            	appointmentItems.addView(eventTextView);
	            		} } 
	            	 else {
	            		 // Each all-day event met in this loop sets this hour's appointment
	            		 // container to a fixed 65dp height.
	            		 appointmentItems.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(65)));
	            	 }
	            
	            }
	      
	        //add hour cell.
	          GridLayout.Spec colSpec = GridLayout.spec(2);
	          // The hour views are added in hour order, so when the grid starts empty, child i is
	          // hour row i. firstChildIndexAt, countChildrenInRange and updateAmPm rely on that.
	          GridLayout.Spec rowSpec = GridLayout.spec(index);
	          GridLayout.LayoutParams lp2 = new GridLayout.LayoutParams(rowSpec, colSpec);
	          this.hourGrid.addView(hourRoot, lp2);
	      }
	   }
			
	/**
	 * Keeps the caller's list as given. It also starts topHour at 0, so the midnight row shows its
	 * label on the first build.
	 */
	public static CalendarDayPanel newInstance(ArrayList<CalendarEvent>file) {
        CalendarDayPanel f = new CalendarDayPanel();
        f.events = file;
        f.topHour = 0;
        return f;
	}
	private static EldatoLog.TaggedLogger LOG =
	           new EldatoLog.TaggedLogger(CalendarDayPanel.class, true);
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateMenu(MenuHost.MenuEvent event) {
        // No-op.
    }

    @Override
    public String getSubtitle() {
        return getViewDef() == null ? null : getViewDef().getTitle();
    }
    
    @Override
    public void onDataChanged(String resourceUri) {
    }

    @Override
    public void onDataRefreshed(String resourceUri) {
        // Returns at once when inactive; no other refresh work is done in either case.
        if (isInactive()) {
            return;
        }
    }
    
    /////////////////////////////////////////////////////////////////////
    // Fragment Lifecycle
    /////////////////////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	 super.onSaveInstanceState(outState);
    	 Log.v("scroll", "In frag's on save instance state ");
         // These are read back under the same "file" and "topHour" keys in onCreateView.
         outState.putSerializable("file", this.events);
         outState.putInt("topHour", this.topHour);
     }


    
    //////////////////////////////////////////////////////////////////////
    // Presentation
    //////////////////////////////////////////////////////////////////////
    
    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
    }

  @Override
  public void onClick(View v) {

	  // populateHours sets every event view's tag to its location string, which is sent on as the
	  // only object id.
	  String objectId = (String)v.getTag();
	  
      ArrayList<String>objectIds = new ArrayList<String>();
      objectIds.add(objectId);
      
	  LOG.log("onClick(View v)", objectId );
      
	  openEvents(objectIds);

  }
  
  private void openEvents(final ArrayList<String> objectIds) {
      // Menu actions are only run when the event list's menu action has an id; a null id means the
      // tap does nothing.
      String actionId = getEventList().getMenuAction().getActionId();
      if (actionId == null) {
          return;
      }
      
      // If the id does not resolve to a node in the event list, nothing is run.
      MenuAction action = getEventList().findNode(actionId);
      
      LOG.log("performDefaultOpen(final ArrayList<String> pObjectids)", actionId );
      
      if (action != null) {
          final String defaultActionId = actionId;
          // The action runs under a progress message labelled with the action's label. Any
          // Throwable is printed and shown as an error dialog, so it does not escape the Runnable.
          DialogHelper.runWithProgressMessage(new Runnable() {
              @Override
              public void run() {
                  try {
                      ((DialogController)getActivityModel().getViewController()).executeActionFor(getRecordSet().getModelKey(), defaultActionId, objectIds);
                  } catch (Throwable t) {
                      t.printStackTrace();
                      DialogHelper.showError(t);
                  }
              }
          }, action.getLabel(), DialogHelper.buildingPageMessage);
      }
  }
  
    
    //////////////////////////////////////////////////////////////////////
    // Presentation - Specialized Operations
    //////////////////////////////////////////////////////////////////////
  @SuppressLint("NewApi")
  
  private int firstChildIndexAt(int top, int viewHeight) {
	  
	  // A child counts as overlapping the inclusive range top to top+viewHeight when its top edge
	  // or its bottom edge falls inside it. For example, with top 300 and height 500 the range is
	  // 300 to 800, so a row spanning 250 to 350 counts through its bottom edge. Returns 0 when no
	  // child matches.
	  int bottom = top + viewHeight;

		// Find the first child overlapping the visible range.
		for (int i = 0; i < this.hourGrid.getChildCount(); ++i) {
			if (((hourGrid.getChildAt(i).getTop() >= top
					&& hourGrid.getChildAt(i).getTop() <= bottom) || 
					(hourGrid.getChildAt(i).getBottom() >= top
					&& hourGrid.getChildAt(i).getBottom() <= bottom))) {
				return i;
			}
		}

		return 0;
	}
	
	@SuppressLint("NewApi")
	private int countChildrenInRange(int top, int viewHeight) {
		
		// This uses the same overlap test as firstChildIndexAt, so the count and the start index
		// describe the same set of rows.
		int bottom = top + viewHeight;
		int counter = 0;

		// Count the children overlapping the visible range.
		for (int i = 0; i < hourGrid.getChildCount(); ++i) {			
			if (((hourGrid.getChildAt(i).getTop() >= top
					&& hourGrid.getChildAt(i).getTop() <= bottom) || 
					(hourGrid.getChildAt(i).getBottom() >= top
					&& hourGrid.getChildAt(i).getBottom() <= bottom))) {
				counter++;
			}
		}
		return counter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is not attached to the container here; the fragment framework attaches
		// the returned view.
		rootView = (ViewGroup) inflater.inflate(
				LayoutResources.panel_generic_day_view_list, container, false);
		
		hourGrid = (GridLayout) rootView.findViewById(ResourceIds.list);
		allDayContainer = (ViewGroup) rootView.findViewById(ResourceIds.allDayView);
		scrollView = (ObservableScrollView) rootView.findViewById(ResourceIds.scrollView);
		allDayScrollView = (ObservableScrollView) rootView.findViewById(ResourceIds.allDayScrollView);
		// Registering the listener lets every scroll of the hour list recompute the AM/PM labels.
		scrollView.setScrollViewListener(this);
		// Saved state overrides whatever newInstance set, but only when the "file" entry is
		// present; otherwise the existing list and topHour stay.
		if (savedInstanceState != null) {
			if ((savedInstanceState.getSerializable("file")) != null)
			{
				this.events = (ArrayList<CalendarEvent>) savedInstanceState.getSerializable("file");
				this.topHour =  savedInstanceState.getInt("topHour");
				Log.d("scroll", "hourAtTop:" + Integer.toString(topHour));
				
			}

		}
		// The views are rebuilt from the events each time the view is created, including after
		// restoring state.
		this.populateHours();
		return rootView;

	}
	
	@SuppressLint("NewApi")
	@Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		Log.d("scroll", 
				"x:" +  Integer.toString(x)+   " y:" + Integer.toString(y) + 
				" oldX:" + Integer.toString(oldx) + " oldY:"+ Integer.toString(oldy) + 
				" View Height:" + Integer.toString(scrollView.getHeight()) +  " Number of Child Views:" + 
				Integer.toString(hourGrid.getChildCount()));
		
		// Passes the first overlapping row, the number of overlapping rows, the grid's column
		// count, and whether the list is scrolled to its very top.
		updateAmPm(scrollView, firstChildIndexAt(y, scrollView.getHeight()), countChildrenInRange(y, scrollView.getHeight()), columnCount(), isTopHour(y));
    }
	@SuppressLint("NewApi")
	 public void updateAmPm(ObservableScrollView scrollView, int firstVisibleItem, int visibleItemCount, int columnCount, boolean listAtTop) {
	        // Go through all cells, updating AM/PM indicators as necessary.

		  if (scrollView == null || !isAdded()) return;
	        
	        Log.d("scroll", "firstVisibleItem: " + Integer.toString(firstVisibleItem) + " visibleItemCount: " + Integer.toString(visibleItemCount) + " ListAtTop:" + Boolean.toString(listAtTop));
	        // The loop walks the visible children, treating each child index as an hour row.
	        for (int visibleIndex = firstVisibleItem; visibleIndex < 
	        		firstVisibleItem + visibleItemCount; ++visibleIndex) {
	                TextView amPmText = (TextView) hourGrid.getChildAt(visibleIndex).findViewById(ResourceIds.generic_am_pm_textView);
	                
	                	 // See if this is the top row.
	                	if (listAtTop) {
	                	    if (visibleIndex == 0) {
	                	    	this.topHour = 0;
	                	    	amPmText.setVisibility(View.VISIBLE);}
	                	    else amPmText.setVisibility(View.INVISIBLE);
	                	}
	                	else if (visibleIndex == firstVisibleItem + 1 || (visibleIndex == 12 && firstVisibleItem != 12)) {
	                		if (visibleIndex != 12) topHour = visibleIndex;
	                		amPmText.setVisibility(View.VISIBLE);
	                	}
	                    else {
	                        amPmText.setVisibility(View.INVISIBLE);
	                    }
	        }
	    }
	  
	private boolean isTopHour(int y) {
		// True only at scroll offset 0, which updateAmPm treats as the list being at its top.
		if (y == 0) return true;
		else return false;
	}
}
