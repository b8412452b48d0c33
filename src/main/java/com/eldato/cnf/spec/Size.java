/*
 * Property holding lists of width and height RichNums. make gathers them from already-built Width
 * and Height objects in the attribute vector. The other constructors wrap single values into
 * one-element lists.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class Size extends Property {

    /**
     * One entry per width attribute, in the order getStartsWith yields them; may be empty.
     */
    public final Vector<RichNum> widths;
    public final Vector<RichNum> heights;

    public Size(RichNum width, RichNum height) {
        this.widths = new Vector<RichNum>().added(width);
        this.heights = new Vector<RichNum>().added(height);
    }

    public Size(Vector<RichNum> widths, Vector<RichNum> heights) {
        this.widths = widths;
        this.heights = heights;
    }

    /**
     * Plain doubles become Absolute RichNums.
     */
    public Size(double width, double height) {
        this(new RichNum(width), new RichNum(height));
    }

    /**
     * Each value found for the WIDTH or HEIGHT key must already be a Width or Height object;
     * anything else aborts the whole build with a NativeFormsException naming the value.
     */
    static public Size make(Vector<Assoc<String, Object>> attributes) {
        Vector<RichNum> widths = new Vector<RichNum>();
        Vector<RichNum> heights = new Vector<RichNum>();
        for (Object o : AssocList.getStartsWith(Globals.WIDTH, attributes)) {
            if (o instanceof Width) {
                widths = widths.added(((Width) o).richNum);
            } else {
                throw new NativeFormsException("Width not valid: " + o);
            }
        }
        for (Object o : AssocList.getStartsWith(Globals.HEIGHT, attributes)) {
            if (o instanceof Height) {
                heights = heights.added(((Height) o).richNum);
            } else {
                throw new NativeFormsException("Height not valid: " + o);
            }
        }
        return new Size(widths, heights);
    }

    @Override
    public String defaultFormatted() {
        return "Size(widths=" + this.widths + ",heights=" + this.heights + ")";
    }
}
