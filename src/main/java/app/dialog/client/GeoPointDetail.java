package app.dialog.client;

import java.math.BigDecimal;

/**
 * A geographic location with latitude, longitude, accuracy and an optional
 * extra value.
 */
public class GeoPointDetail extends GeoPoint {
    private BigDecimal accuracy;
    private String extra;

    public GeoPointDetail() {
    }

    public final void setExtra(String p) {
        this.extra = p;
    }

    public final BigDecimal getAccuracy() {
        return accuracy;
    }

    public final String getExtra() {
        return extra;
    }

    /**
     * Returns a string composed of all curent values.
     * 
     * @return A string that looks like <code>51.123:-25.1234:2.1234:extra<code>.
     */
    @Override
    public String toString() {
        // Null parts print as empty, so the separators stay in place; an unset point prints ":::".
        return ((getLatitude() == null) ? "" : getLatitude().toString()) + ":" +
                ((getLongitude() == null) ? "" : getLongitude().toString()) +
                ":" +
                ((getAccuracy() == null) ? "" : getAccuracy().toString()) +
                ":" +
                ((getExtra() == null) ? "" : getExtra());
    }

    /**
     * Create a new GeoLocation with the given value, which should have the
     * format <code>51.123:-25.1234:2.1234:extra<code> where the extra portion may be empty.
     * 
     * @param value
     */
    public GeoPointDetail(java.lang.String value) {
        // Null or blank input leaves every value null.
        if ((value == null) || (value.trim().length() == 0))
            return;

        // Format: latitude:longitude:accuracy:extra
        value = value.trim();
        final int i0 = 0;
        // Latitude, longitude and accuracy each need a closing colon, otherwise parseCoordinate
        // throws. For example, "1:2:3" fails because accuracy has no colon after it, while
        // "1:2:3:" parses with the extra left null.
        final int i1 = value.indexOf(':', 0);
        BigDecimal latitude = parseCoordinate(value, i0, i1);

        final int i2 = Math.min(value.length(), i1 + 1);
        final int i3 = value.indexOf(':', i2);
        BigDecimal longitude = parseCoordinate(value, i2, i3);

        final int i4 = Math.min(value.length(), i3 + 1);
        final int i5 = value.indexOf(':', i4);
        BigDecimal accuracy = parseCoordinate(value, i4, i5);

        String extra = null;
        // The extra part is everything after the third colon and may itself contain colons. If
        // nothing follows that colon, extra stays null.
        final int i6 = Math.min(value.length(), i5 + 1);
        if (i6 < value.length()) {
            final int i7 = value.length();
            extra = value.substring(i6, i7);
        }

        // Set the coordinates.
        setLatitude(latitude);
        setLongitude(longitude);
        this.accuracy = accuracy;
        this.extra = extra;
    }

    public final void setAccuracy(BigDecimal p) {
        this.accuracy = p;
    }
}
