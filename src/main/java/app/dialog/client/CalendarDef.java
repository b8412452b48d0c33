/*
 * Reads a calendar element definition from JSON. The superclass constructor takes the whole object
 * first. Then each optional key that is present is copied through its setter into a string field.
 * The seven stored strings, for description, start, end and occurrence date and time, come back
 * unchanged from the getters, and keys absent from the JSON leave their field null. All setters
 * are public, so callers can overwrite any of these values after construction and the getters will
 * then report the new value.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class CalendarDef extends ElementDefBase {
    private java.lang.String descriptionProperty;
    private java.lang.String endDateProperty;
    private java.lang.String endTimeProperty;
    private java.lang.String occurDateProperty;
    private java.lang.String occurTimeProperty;
    private java.lang.String startDateProperty;
    private java.lang.String startTimeProperty;

    /**
     * Every key is tested with has() before it is read, so a missing key never throws here and
     * only leaves the matching field null. Each key feeds its own field, so the order of these
     * checks has no effect on the result.
     */
    CalendarDef(JSONObject ws) {
        super(ws);

        if (ws.has("descriptionProperty"))
            setDescriptionProperty(ws.getString("descriptionProperty"));
        if (ws.has("initialStyle"))
            setInitialStyle(ws.getString("initialStyle"));
        if (ws.has("occurDateProperty"))
            setOccurDateProperty(ws.getString("occurDateProperty"));
        if (ws.has("occurTimeProperty"))
            setOccurTimeProperty(ws.getString("occurTimeProperty"));
        if (ws.has("endDateProperty"))
            setEndDateProperty(ws.getString("endDateProperty"));
        if (ws.has("endTimeProperty"))
            setEndTimeProperty(ws.getString("endTimeProperty"));
        if (ws.has("startDateProperty"))
            setStartDateProperty(ws.getString("startDateProperty"));
        if (ws.has("startTimeProperty"))
            setStartTimeProperty(ws.getString("startTimeProperty"));
    }

    public void setInitialStyle(java.lang.String value) {
    }

    public void setDescriptionProperty(java.lang.String newValue) {
        descriptionProperty = newValue;
    }

    public void setEndDateProperty(java.lang.String newValue) {
        endDateProperty = newValue;
    }

    /**
     * Each getter returns null when its key was absent from the JSON and no setter was called
     * later.
     */
    public java.lang.String getDescriptionProperty() {
        return descriptionProperty;
    }

    public java.lang.String getEndDateProperty() {
        return endDateProperty;
    }

    public java.lang.String getEndTimeProperty() {
        return endTimeProperty;
    }

    public java.lang.String getOccurDateProperty() {
        return occurDateProperty;
    }

    public java.lang.String getOccurTimeProperty() {
        return occurTimeProperty;
    }

    public java.lang.String getStartDateProperty() {
        return startDateProperty;
    }

    public java.lang.String getStartTimeProperty() {
        return startTimeProperty;
    }

    public void setEndTimeProperty(java.lang.String newValue) {
        endTimeProperty = newValue;
    }

    public void setOccurDateProperty(java.lang.String newValue) {
        occurDateProperty = newValue;
    }

    public void setOccurTimeProperty(java.lang.String newValue) {
        occurTimeProperty = newValue;
    }

    public void setStartDateProperty(java.lang.String newValue) {
        startDateProperty = newValue;
    }

    public void setStartTimeProperty(java.lang.String newValue) {
        startTimeProperty = newValue;
    }

}
