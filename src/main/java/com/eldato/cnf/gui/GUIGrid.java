/*
 * Container for a grid spec: make casts the spec to Grid and wraps it with no further setup.
 */
package com.eldato.cnf.gui;

import com.eldato.cnf.spec.Grid;
import com.eldato.cnf.spec.Spec;

public class GUIGrid extends GUIContainer {

	public GUIGrid(final Grid comp, GUIViewDelegate viewDelegate) {
		super(comp, viewDelegate);
	}

	public static GUIGrid make(final Spec spec, GUIViewDelegate viewDelegate) {
		final Grid comp = (Grid) spec;
		final GUIGrid g = new GUIGrid(comp, viewDelegate);
		return g;
	}

	public Grid grid() { return (Grid) component; }
}
