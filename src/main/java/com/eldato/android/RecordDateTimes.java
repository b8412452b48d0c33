/*
 * Reads a list row's date and time properties, as named by a calendar definition, into Joda local
 * values, along with its row id and record colors. Each property value may be a LocalDateTime,
 * LocalDate or LocalTime; conversion keeps the matching part and leaves any other value null.
 * getEffectiveDate and getEffectiveTime prefer the end value and fall back to the start value.
 */
package com.eldato.android;

import app.core.base.data.model.ListRow;
import app.core.base.data.model.StyleAttributes;
import app.dialog.client.CalendarDef;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/** Date and time values of a list row as described by a calendar definition */
public class RecordDateTimes {

    public String title;
    public boolean required;
    public LocalDate startDate;
    public LocalDate endDate;
    public LocalDate dueDate;
    public LocalTime startTime;
    public LocalTime endTime;
    public LocalTime dueTime;
    /**
     * Stays -1 when the row has no record attributes or the merged color is null.
     */
    public int lowerBound = -1;
    public int upperBound = -1;
    public String key;

    public RecordDateTimes(ListRow listRow, CalendarDef def) {
        // startDate is read from the occur-date property, endDate from the start-date property and
        // dueDate from the end-date property; the time fields follow the same pattern.
        this.startDate = toLocalDate(listRow.getValue(def.getOccurDateProperty()));
        this.endDate = toLocalDate(listRow.getValue(def.getStartDateProperty()));
        this.dueDate = toLocalDate(listRow.getValue(def.getEndDateProperty()));
        this.startTime = toLocalTime(listRow.getValue(def.getOccurTimeProperty()));
        this.endTime = toLocalTime(listRow.getValue(def.getStartTimeProperty()));
        this.dueTime = toLocalTime(listRow.getValue(def.getEndTimeProperty()));
        this.key = listRow.getRowId();

        StyleAttributes recordStyle = listRow.getRecordAttributes();
        if (recordStyle != null) {
            // The merged foreground color goes into lowerBound and the background color into
            // upperBound; each merge is run twice, once to test for null and once to assign.
            if (StyleAttributes.mergeForegroundColor(recordStyle, null) != null) {
                lowerBound = StyleAttributes.mergeForegroundColor(recordStyle, null);
            }
            if (StyleAttributes.mergeBackgroundColor(recordStyle, null) != null) {
                upperBound = StyleAttributes.mergeBackgroundColor(recordStyle, null);
            }
        }
    }

    public LocalDate getEffectiveDate() {
        // Example: endDate null and startDate set returns startDate; both null returns null.
        return (endDate != null) ? endDate : startDate;
    }

    public LocalTime getEffectiveTime() {
        return (endTime != null) ? endTime : startTime;
    }

    /**
     * A LocalDateTime gives its date part and a LocalDate is returned as is; null and any other
     * type give null.
     */
    private LocalDate toLocalDate(Object dateTime) {
        LocalDate date =  null;
        if (dateTime instanceof LocalDateTime) {
            date = ((LocalDateTime) dateTime).toLocalDate();
        } else if (dateTime instanceof LocalDate) {
            date = ((LocalDate) dateTime);
        }
        return date;
    }

    /**
     * A LocalDateTime gives its time part and a LocalTime is returned as is; null and any other
     * type give null.
     */
    private LocalTime toLocalTime(Object dateTime) {
        LocalTime time =  null;
        if (dateTime instanceof LocalDateTime) {
            time = ((LocalDateTime) dateTime).toLocalTime();
        } else if (dateTime instanceof LocalTime) {
            time = ((LocalTime) dateTime);
        }
        return time;
    }
}
