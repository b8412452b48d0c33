/*
 * Single-line text entry component with alignment, placeholder text and style flags. make reads
 * each value from the attribute vector with a fallback, then passes them by position to the
 * constructor. The constructor also fills the Component base. entrySeq reports the sequence number
 * that EntryCapable requires.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class TextField extends Component implements EntryCapable {

    public final boolean bold;
    public final boolean italic;
    public final boolean underline;
    /**
     * Set to -1 when the EntrySeq attribute is absent.
     */
    public final int entrySeq;
    public final String text;
    /**
     * An empty string when the Placeholder attribute is absent.
     */
    public final String placeholder;
    public final TextAlignment textAlignment;
    public final Color textColor;

    /**
     * Parameter order differs from field order: placeholder follows textColor, then come edges
     * (stored as padding), binding, layout, background and the three flags. A swapped String or
     * boolean still compiles, so check the call in make.
     */
    public TextField(String id, int entrySeq, String text, TextAlignment textAlignment, Color textColor, String placeholder,
              Edges edges,
              Binding binding, Layout layout, Color backgroundColor, boolean bold, boolean italic, boolean underline) {
        super(id, edges, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.text = text;
        this.textAlignment = textAlignment;
        this.textColor = textColor;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.placeholder = placeholder;
    }

    @Override
    public int entrySeq() {
        return this.entrySeq;
    }

    /**
     * Defaults are empty text and placeholder, Left alignment, Color.Black text, Padding.ZERO and
     * false style flags; binding, layout and background stay null.
     */
    static public TextField make(Vector<Assoc<String, Object>> attributes) {
        final String id = ImportTools.getId(attributes);
        final String text = ImportTools.getString("Text", attributes, "");
        final int entrySeq = ImportTools.getInteger("EntrySeq", attributes, -1);
        final Edges padding = ImportTools.getEdges(Globals.PADDING, attributes, Padding.ZERO);
        final String placeholder = ImportTools.getString("Placeholder", attributes, "");
        // No attribute key is passed here, unlike the neighbouring reads.
        final TextAlignment textAlignment = ImportTools.getTextAlignment(attributes, TextAlignment.Left);
        final Color textColor = ImportTools.getColor("TextColor", attributes, Color.Black);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, attributes, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, attributes, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, attributes, null);
        final boolean bold = ImportTools.getBoolean("Bold", attributes, false);
        final boolean italic = ImportTools.getBoolean("Italic", attributes, false);
        final boolean underline = ImportTools.getBoolean("Underline", attributes, false);
        return new TextField(id, entrySeq, text, textAlignment, textColor, placeholder, padding, binding,
                             layout, backgroundColor, bold, italic, underline);
    }

    @Override
    public String defaultFormatted() {
        return "TextField(id=" + this.id + ",entrySeq=" + this.entrySeq + ",text=" + this.text +
               ",textAlignment=" + this.textAlignment + ",textColor=" + this.textColor +
               ",placeholder=" + this.placeholder +
               ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout +
               ",backgroundColor=" + this.backgroundColor + ")";
    }
}
