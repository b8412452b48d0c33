/*
 * Multi-line text entry component. make reads each attribute from the vector and fills gaps with
 * defaults. The constructor stores these values and passes the shared ones to the Component base.
 * entrySeq exposes the sequence number through EntryCapable.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class TextArea extends Component implements EntryCapable {
    /**
     * Set to -1 when the EntrySeq attribute is absent.
     */
    public final int entrySeq;
    public final boolean bold;
    public final boolean italic;
    public final boolean underline;
    /**
     * Set to 1 when the NumberOfLines attribute is absent.
     */
    public final int numberOfLines;
    public final String text;
    public final Color textColor;

    /**
     * Parameter order differs from field order: text comes before numberOfLines and textColor, and
     * the padding goes in as edges. Same-typed arguments can swap silently, so keep the call in
     * make aligned when adding fields.
     */
    public TextArea(String id, int entrySeq, String text, int numberOfLines, Color textColor, Edges edges, Binding binding,
             Layout layout, Color backgroundColor, boolean bold, boolean italic, boolean underline) {
        super(id, edges, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.text = text;
        this.numberOfLines = numberOfLines;
        this.textColor = textColor;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    @Override
    public int entrySeq() {
        return this.entrySeq;
    }

    /**
     * Defaults are empty text, Color.Black text, Padding.ZERO padding and false for each style
     * flag; binding, layout and background color stay null.
     */
    static public TextArea make(Vector<Assoc<String, Object>> attributes) {
        final String id = ImportTools.getId(attributes);
        final int entrySeq = ImportTools.getInteger("EntrySeq", attributes, -1);
        final String text = ImportTools.getString("Text", attributes, "");
        final int numberOfLines = ImportTools.getInteger("NumberOfLines", attributes, 1);
        final Color textColor = ImportTools.getColor("TextColor", attributes, Color.Black);
        final Edges padding = ImportTools.getEdges(Globals.PADDING, attributes, Padding.ZERO);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, attributes, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, attributes, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, attributes, null);
        final boolean bold = ImportTools.getBoolean("Bold", attributes, false);
        final boolean italic = ImportTools.getBoolean("Italic", attributes, false);
        final boolean underline = ImportTools.getBoolean("Underline", attributes, false);
        return new TextArea(id, entrySeq, text, numberOfLines, textColor, padding, binding, layout,
                            backgroundColor, bold, italic, underline);
    }

    /**
     * The bold, italic and underline flags are not included in this text.
     */
    @Override
    public String defaultFormatted() {
        return "Label(id=" + this.id + ",entrySeq=" + this.entrySeq + ",text=" + this.text +
               ",numberOfLines=" + this.numberOfLines + ",textColor=" + this.textColor +
               ",padding=" + this.padding + ",binding=" + this.binding +
               ",layout=" + this.layout + ",backgroundColor=" + this.backgroundColor + ")";
    }
}
