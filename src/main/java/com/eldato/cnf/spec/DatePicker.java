/*
 * Date entry component built from imported key/value pairs. make reads each setting by key with a
 * fallback and passes it to the constructor; the entry sequence is exposed through EntryCapable,
 * and the text form lists every field.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class DatePicker extends Component implements EntryCapable {
    /**
     * Holds -1 when the imported pairs give no EntrySeq.
     */
    public final int entrySeq;
    public final boolean bold;
    public final String text;
    public final TextAlignment textAlignment;
    public final Color textColor;

    public DatePicker(final String id, final int entrySeq, final String text, final boolean bold, final TextAlignment textAlignment,
                      final Color textColor, final Edges padding, final Binding binding, final Layout layout, final Color backgroundColor) {
        super(id, padding, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.bold = bold;
        this.text = text;
        this.textAlignment = textAlignment;
        this.textColor = textColor;
    }

    /**
     * Missing keys fall back as follows: bold to false, padding to Padding.ZERO, text to an empty
     * string, alignment to Left, and text colour to black. Binding, layout and background colour
     * fall back to null; with a null layout, Component logs errors and resizeSelf copies the
     * parent's rect.
     */
    public static DatePicker make(final Vector<Assoc<String, Object>> assoc) {
        final String id = ImportTools.getId(assoc);
        final int entrySeq = ImportTools.getInteger("EntrySeq", assoc, -1);
        final boolean bold = ImportTools.getBoolean("Bold", assoc, false);
        final Edges padding = ImportTools.getEdges(Globals.PADDING, assoc, Padding.ZERO);
        final String text = ImportTools.getString("Text", assoc, "");
        final TextAlignment textAlignment = ImportTools.getTextAlignment(assoc, TextAlignment.Left);
        final Color textColor = ImportTools.getColor("TextColor", assoc, Color.Black);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, assoc, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, assoc, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, assoc, null);
        return new DatePicker(id, entrySeq, text, bold, textAlignment, textColor, padding, binding, layout, backgroundColor);
    }

    @Override
    public String defaultFormatted() {
        return "DatePicker(id=" + this.id + ",entrySeq=" + this.entrySeq + ",text=" + this.text + ",bold=" + this.bold + ",textAlignment=" + this.textAlignment + ",textColor=" + this.textColor + ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout + ",backgroundColor=" + this.backgroundColor + ")";
    }

    @Override
    public int entrySeq() {
        return this.entrySeq;
    }
}
