/*
 * Container spec adding border widths and a border color to the common properties and child
 * components. make reads the attributes through ImportTools and never reads padding.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Cell extends Container {

	/* Properties */
	public final Edges borderWidths;
	public final Color borderColor;

	public Cell(String id, Edges borderWidths, Color borderColor, Edges padding, Binding binding, Layout layout,
			Color backgroundColor, Vector<Component> children) {

		super(id, padding, binding, layout, backgroundColor, children);
		this.borderWidths = borderWidths;
		this.borderColor = borderColor;
	}

	public static Cell make(Vector<Assoc<String, Object>> avs) {
		String id = ImportTools.getId(avs);

		// Unlike the other specs, the border defaults are the Globals defaults, not null.
		Edges borderWidths = ImportTools.getEdges(Globals.BORDER_WIDTHS, avs, Globals.defaultBorderWidths);
		Color borderColor = ImportTools.getColor(Globals.BORDER_COLOR, avs, Globals.defaultBorderColor);
		// Padding is always null, whatever the attributes hold.
		Edges padding = null;
		Binding binding = ImportTools.getBinding(Globals.BINDING, avs, null);
		Layout layout = ImportTools.getLayout(Globals.LAYOUT, avs, null);
		Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, avs, null);
		// An absent children entry gives an empty vector, so make never produces null children.
		Vector<Component> children = ImportTools.getVector(Globals.CHILDREN, avs, Vector.<Component> empty());

		return new Cell(id, borderWidths, borderColor, padding, binding, layout, backgroundColor, children);
	}

	@Override
	public String defaultFormatted() {
		// The output leaves out padding, since make never sets it.
		return "Cell(id=" + this.id + ",borderWidths=" + this.borderWidths + ",borderColor=" + this.borderColor
				+ ",binding=" + this.binding + ",layout=" + this.layout + ",backgroundColor=" + this.backgroundColor
				+ ",children=" + this.children + ")";
	}
}
