/*
 * Immutable RGBA colour used as a layout property, with a few shared constants. The constants use
 * channel values from 0 to 255 and an alpha of 1, except Clear, whose alpha is 0. Two colours are
 * equal only when all four channels match exactly, and the hash folds the channels into one int.
 */
package com.eldato.cnf.spec;

public class Color extends Property {
    public static final Color Black = new Color(0, 0, 0, 1);
    public static final Color Blue = new Color(0, 0, 255, 1);
    public static final Color Clear = new Color(0, 0, 0, 0);
    public static final Color Green = new Color(0, 255, 0, 1);
    public static final Color LightGreen = new Color(204, 255, 204, 1);
    public static final Color Orange = new Color(255, 102, 51, 1);
    public static final Color Red = new Color(255, 0, 0, 1);
    public static final Color White = new Color(255, 255, 255, 1);
    public final double red;
    public final double green;
    public final double blue;
    public final double alpha;

    public Color(final double red, final double green, final double blue, final double alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    @Override
    public String defaultFormatted() {
        return "Color(red=" + this.red + ",blue=" + this.blue + ",green=" + this.green + ",alpha=" + this.alpha + ")";
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof Color) {
            final Color c = (Color) o;
            result = this.red == c.red && this.green == c.green && this.blue == c.blue && this.alpha == c.alpha;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Truncates each channel and scales alpha by 255 before summing, so equal colours always
        // hash equal; for example, Orange gives 255 + 102 + 51 + 255 = 663.
        return (int) this.red + (int) this.green + (int) this.blue + (int) (this.alpha * 255);
    }
}
