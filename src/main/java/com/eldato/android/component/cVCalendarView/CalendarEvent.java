/*
 * Serializable holder for one calendar event: id, color, title, start and end times, all-day flag
 * and location, set in the constructor and read only through getters.
 */
package com.eldato.android.component.cVCalendarView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.UUID;

public class CalendarEvent implements Serializable {
		
	private int eventId;
	private int color;
	private String title;
	/**
	 * The Calendar references are stored as passed, so later changes to those objects show through
	 * the getters.
	 */
	private Calendar startTime;
	private Calendar endTime;
	private boolean allDay;
	private String location;
	
	public CalendarEvent(int eventId, int color, String title, Calendar startTime, Calendar endTime, boolean allDay, String location) {
		super();
		this.eventId = eventId;
		this.color = color;
		this.title = title;
		UUID.randomUUID();
		this.startTime = startTime;
		this.endTime = endTime;
		this.allDay = allDay;
		this.location = location;
	}
	
	public boolean isAllDay() {
		return allDay;
	}

	public int getEventId() {
		return eventId;
	}
	
	public Calendar getEndTime() {
		return this.endTime;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public Calendar getStartTime() {
		return this.startTime;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Leaves color 0, both times null, all-day false and location null; only the id and the title
	 * are set.
	 */
	public CalendarEvent() {
		this.eventId = 0;
		this.title = new String("");
		UUID.randomUUID();
	}

}
