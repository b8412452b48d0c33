/*
 * Div container that rejects constant, list and detail elements as direct children. Any other
 * child goes to the superclass addElement, which receives the same defForError.
 */
package com.eldato.gml;

public class DivGML extends CascadingGML {

	public DivGML(TopGML top) {
		super(top);
	}

	@Override
	public boolean isDiv() {
		return true;
	}

	@Override
	public void addElement(CascadingGML e, String defForError)
			throws GMLException {
		if (e.isConstant() || e.isList() || e.isDetail())
			throw new GMLException("Invalid heirarchy.  "
					+ e.getClass().getName()
					+ " cannot be a direct child of a Div");
		else
			super.addElement(e,defForError);
	}
}
