/*
 * Time entry component carrying text, a bold flag, an alignment and a text color. make pulls each
 * value from the attribute vector with a default and hands them to the constructor in its own
 * parameter order. entrySeq satisfies EntryCapable by returning the stored sequence number.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class TimePicker extends Component implements EntryCapable {

    /**
     * Set to -1 when the EntrySeq attribute is absent.
     */
    public final int entrySeq;
    public final boolean bold;
    public final String text;
    public final TextAlignment textAlignment;
    public final Color textColor;

    /**
     * Here bold sits between text and textAlignment, while TextField takes its flags last, so
     * positional calls do not carry over between the two.
     */
    public TimePicker(String id, int entrySeq, String text, boolean bold, TextAlignment textAlignment, Color textColor,
               Edges edges, Binding binding, Layout layout, Color backgroundColor) {
        super(id, edges, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.bold = bold;
        this.text = text;
        this.textAlignment = textAlignment;
        this.textColor = textColor;
    }

    @Override
    public int entrySeq() {
        return this.entrySeq;
    }

    /**
     * Defaults are -1 entrySeq, false bold, Padding.ZERO, empty text, Left alignment and
     * Color.Black; binding, layout and background stay null.
     */
    static public TimePicker make(Vector<Assoc<String, Object>> attributes) {
        final String id = ImportTools.getId(attributes);
        final int entrySeq = ImportTools.getInteger("EntrySeq", attributes, -1);
        final boolean bold = ImportTools.getBoolean("Bold", attributes, false);
        final Edges padding = ImportTools.getEdges(Globals.PADDING, attributes, Padding.ZERO);
        final String text = ImportTools.getString("Text", attributes, "");
        final TextAlignment textAlignment = ImportTools.getTextAlignment(attributes, TextAlignment.Left);
        final Color textColor = ImportTools.getColor("TextColor", attributes, Color.Black);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, attributes, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, attributes, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, attributes, null);
        return new TimePicker(id, entrySeq, text, bold, textAlignment, textColor, padding, binding, layout, backgroundColor);
    }

    @Override
    public String defaultFormatted() {
        return "TimePicker(id=" + this.id + ",entrySeq=" + this.entrySeq + ",text=" + this.text +
               ",bold=" + this.bold + ",textAlignment=" + this.textAlignment +
               ",textColor=" + this.textColor + ",padding=" + this.padding +
               ",binding=" + this.binding + ",layout=" + this.layout + ",backgroundColor=" +
               this.backgroundColor + ")";
    }
}
