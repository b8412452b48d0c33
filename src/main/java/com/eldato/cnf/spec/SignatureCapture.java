/*
 * Component for a signature capture area. make reads the id, padding, binding, layout, background
 * color, line color and capture bounds from the attribute vector and passes them to the
 * constructor. The first five go to the Component base. defaultFormatted renders the fields as
 * text.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class SignatureCapture extends Component {
    public final CaptureBounds captureBounds;
    public final Color lineColor;

    public SignatureCapture(String id, Edges padding, Binding binding, Layout layout, Color backgroundColor, Color lineColor,
                     CaptureBounds captureBounds) {
        super(id, padding, binding, layout, backgroundColor);
        this.lineColor = lineColor;
        this.captureBounds = captureBounds;
    }

    /**
     * Only padding gets a non-null fallback (Padding.ZERO); binding, layout, both colors and the
     * capture bounds stay null when their attributes are absent.
     */
    static public SignatureCapture make(Vector<Assoc<String, Object>> attributes) {
        final String id = ImportTools.getId(attributes);
        final Edges padding = ImportTools.getEdges(Globals.PADDING, attributes, Padding.ZERO);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, attributes, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, attributes, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, attributes, null);
        final Color lineColor = ImportTools.getColor(Globals.LINE_COLOR, attributes, null);
        // The cast gives null the static type CaptureBounds for overload resolution of the default
        // argument.
        final CaptureBounds captureBounds = ImportTools.getCaptureBounds(Globals.CAPTURE_BOUNDS, attributes, (CaptureBounds) null);
        return new SignatureCapture(id, padding, binding, layout, backgroundColor, lineColor, captureBounds);
    }

    @Override
    public String defaultFormatted() {
        return "SignatureCapture(id=" + this.id + ",padding=" + this.padding +
               ",binding=" + this.binding + ",layout=" + this.layout +
               ",backgroundColor=" + this.backgroundColor + ",lineColor=" + this.lineColor + ")";
    }
}
