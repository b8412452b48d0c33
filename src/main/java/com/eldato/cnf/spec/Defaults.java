/*
 * Property holding fallback background colour, border colour and border widths, read from imported
 * key/value pairs. make leaves each value null when its key is missing, so callers must handle
 * null for any of the three.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Defaults extends Property  {

    public final Color backgroundColor;
    public final Color borderColor;
    public final Edges borderWidths;

    /**
     * Values are stored as given, and null is allowed for each.
     */
    public Defaults(final Color backgroundColor, final Color borderColor, final Edges borderWidths){
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.borderWidths = borderWidths;
    }

    public static Defaults make(final Vector<Assoc<String, Object>> assoc) {
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, assoc, null);
        final Color borderColor = ImportTools.getColor(Globals.BORDER_COLOR, assoc, null);
        final Edges borderWidths = ImportTools.getEdges(Globals.BORDER_WIDTHS, assoc, null);
        return new Defaults(backgroundColor, borderColor, borderWidths);
    }

    @Override
    public String defaultFormatted() {

        return "Defaults(backgroundColor=" + backgroundColor + ",borderColor="+borderColor+",borderWidths="+borderWidths+",)";

    }
}
