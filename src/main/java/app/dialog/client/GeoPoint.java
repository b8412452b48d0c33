package app.dialog.client;

import java.math.BigDecimal;

public class GeoPoint extends AbstractObject {
    private BigDecimal latitude;
    private BigDecimal longitude;

    /**
     * Takes the text between i0 and i1. A negative i1, which means a missing separator, throws,
     * and non-numeric text makes BigDecimal throw NumberFormatException.
     */
    protected static BigDecimal parseCoordinate(final java.lang.String s,
            final int i0, final int i1) {
        if (i1 > -1)
            return new BigDecimal(s.substring(i0, i1));
        else
            throw new IllegalArgumentException("GeoLocation reference is not valid: " + s);
    }

    public final BigDecimal getLongitude() {
        return longitude;
    }

    /**
     * Returns a string composed of all curent values.
     * 
     * @return A string that looks like <code>51.123:-25.1234<code>.
     */
    @Override
    public String toString() {
        // Null parts print as empty, so an unset point prints ":".
        return ((getLatitude() == null) ? "" : getLatitude().toString()) +
                ":" +
                ((getLongitude() == null) ? "" : getLongitude().toString());
    }

    /**
     * Create a new GeoLocation with the given value, which should have the
     * format <code>51.123:-25.1234<code> 
     * 
     * @param value
     */
    public GeoPoint(java.lang.String value) {
        // Null or blank input leaves both coordinates null.
        if ((value == null) || (value.trim().length() == 0))
            return;

        // The value should be in one of the following formats:
        // XX.X:YY.Y (fixLatitude:fixLongitude)
        value = value.trim();
        final int i0 = 0;
        final int i1 = value.indexOf(':', 0);
        final BigDecimal latitude = parseCoordinate(value, i0, i1);

        // The longitude is everything after the first colon to the end, so "1:2:3" fails to parse
        // as a number.
        final int i2 = Math.min(value.length(), i1 + 1);
        final int i3 = value.length();
        final BigDecimal longitude = parseCoordinate(value, i2, i3);

        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint() {
    }

    public final void setLongitude(BigDecimal p) {
        this.longitude = p;
    }

    public final BigDecimal getLatitude() {
        return latitude;
    }

    public final void setLatitude(BigDecimal p) {
        this.latitude = p;
    }
}
