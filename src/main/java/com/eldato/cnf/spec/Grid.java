/*
 * Builds a container spec whose make fills id, binding, layout, background color and children from
 * the assocs, with Vector.empty() as the children fallback. Padding is always passed as null
 * rather than read.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Grid extends Container {

	public Grid(
			String id,
			Edges padding,
			Binding binding,
			Layout layout,
			Color backgroundColor,
			Vector<Component> children) {
		super(id, padding, binding, layout,backgroundColor, children);
	}
	
	public static Grid make(Vector<Assoc<String, Object>> assocs ) {
		return new Grid(
				ImportTools.getId(assocs),
				null,
				ImportTools.getBinding(Globals.BINDING,assocs, null),
				ImportTools.getLayout(Globals.LAYOUT,assocs, null),
				ImportTools.getColor(Globals.BACKGROUND_COLOR,assocs, null),
				ImportTools.getVector(Globals.CHILDREN,assocs, Vector.empty()));
	}
	
	@Override
	public String defaultFormatted() {
		return "Grid(id=" + this.id 
		+ ",padding=" + this.padding 
		+ ",binding=" + this.binding
		+ ",layout=" + this.layout
		+ ",backgroundColor=" + this.backgroundColor
		+ ",children=" + this.children
		+ ")";
	}

}
