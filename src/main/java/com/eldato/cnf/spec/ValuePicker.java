/*
 * Picker component showing text over a set number of lines, with bold, alignment and color
 * options. make reads each value from the attribute vector and substitutes a default when one is
 * missing. The constructor stores the values and forwards the shared ones to the Component base.
 * entrySeq reports the sequence number that EntryCapable requires.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class ValuePicker extends Component implements EntryCapable {

    /**
     * Set to -1 when the EntrySeq attribute is absent.
     */
    public final int entrySeq;
    public final boolean bold;
    public final String text;
    public final TextAlignment textAlignment;
    public final Color textColor;
    /**
     * Set to 1 when the NumberOfLines attribute is absent.
     */
    public final int numberOfLines;

    /**
     * Parameter order is id, entrySeq, text, numberOfLines, bold, alignment, textColor, then the
     * base fields. This differs from field order, so keep the call in make aligned when adding
     * fields.
     */
    public ValuePicker(String id, int entrySeq, String text, int numberOfLines, boolean bold, TextAlignment textAlignment,
                Color textColor, Edges edges, Binding binding, Layout layout, Color backgroundColor) {
        super(id, edges, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.text = text;
        this.numberOfLines = numberOfLines;
        this.bold = bold;
        this.textAlignment = textAlignment;
        this.textColor = textColor;
    }

    @Override
    public int entrySeq() {
        return this.entrySeq;
    }

    /**
     * Defaults are empty text, one line, false bold, Left alignment, Color.Black and Padding.ZERO;
     * binding, layout and background stay null.
     */
    static public ValuePicker make(Vector<Assoc<String, Object>> attributes) {
        final String id = ImportTools.getId(attributes);
        final int entrySeq = ImportTools.getInteger("EntrySeq", attributes, -1);
        final String text = ImportTools.getString("Text", attributes, "");
        final int numberOfLines = ImportTools.getInteger("NumberOfLines", attributes, 1);
        final boolean bold = ImportTools.getBoolean("Bold", attributes, false);
        final TextAlignment textAlignment = ImportTools.getTextAlignment(attributes, TextAlignment.Left);
        final Color textColor = ImportTools.getColor("TextColor", attributes, Color.Black);
        final Edges padding = ImportTools.getEdges(Globals.PADDING, attributes, Padding.ZERO);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, attributes, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, attributes, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, attributes, null);
        return new ValuePicker(id, entrySeq, text, numberOfLines, bold, textAlignment, textColor, padding, binding, layout,
                               backgroundColor);
    }

    @Override
    public String defaultFormatted() {
        return "ValuePicker(id=" + this.id + ",entrySeq=" + this.entrySeq + ",text=" + this.text +
               ",numberOfLines=" + this.numberOfLines +
               ",bold=" + this.bold + ",textAlignment=" + this.textAlignment +
               ",textColor=" + this.textColor +
               ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout +
               ",backgroundColor=" + this.backgroundColor + ")";
    }
}
