/*
 * Converts an event's start and end clock times into a pixel height on a day grid where each hour
 * is 65dp tall.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;

import com.eldato.android.util.DisplayUtils;

import java.util.Calendar;

public class EventHeightCalculator {
	
	// Computes the pixel height of an event row from its start and end time, at least a quarter of an hour.
	public static int computeEventHeight(CalendarEvent event, Context ctx) {
		int dividerHeight = DisplayUtils.dpToPx(65);
		// Integer division, so with 130 pixels per hour each minute is 2 pixels.
		int minuteHeight = dividerHeight/60; 
		int startDateHour = event.getStartTime().get(Calendar.HOUR_OF_DAY);
		int startDateMinute = event.getStartTime().get(Calendar.MINUTE);
		int endDateHour;
		int endDateMinute;
		// A null end time uses the start time, which gives height 0 and so the quarter-hour
		// minimum. Only hour and minute are read, so 9:00 to 10:30 at 130 pixels per hour gives
		// 130 + 60 = 190. An end on a later day can come out below the minimum.
		if (event.getEndTime() != null) {
			endDateHour = event.getEndTime().get(Calendar.HOUR_OF_DAY);
			endDateMinute = event.getEndTime().get(Calendar.MINUTE);
		}
		else {
			endDateHour = event.getStartTime().get(Calendar.HOUR_OF_DAY);
			endDateMinute = event.getStartTime().get(Calendar.MINUTE);
		}
		int height = ((endDateHour * dividerHeight 
				+ endDateMinute * minuteHeight)
				- (startDateHour * dividerHeight 
						+ startDateMinute * minuteHeight)
				);                       
		if (height >= (dividerHeight/4)) { 
			return height;
		}
		else {
			return (dividerHeight/4);
		}
	}

}
