/*
 * Builds border Edges from the Top, Left, Bottom and Right entries, or returns
 * Globals.defaultBorderWidths when no Top entry exists.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class BorderWidths implements PropertyFactory {
	public static Edges make (Vector<Assoc<String,Object>> avs) {
		Edges justified = null;
		// Only Top decides the branch; the other three sides are read without a fallback.
		if (AssocList.containsKey("Top", avs)) {
			Double top = ImportTools.getDouble("Top", avs);
			Double left = ImportTools.getDouble("Left", avs);
			Double bottom = ImportTools.getDouble("Bottom", avs);
			Double right = ImportTools.getDouble("Right", avs);
			// Edges takes its sides in the order top, left, bottom, right.
			justified = new Edges(top, left, bottom, right);
		} else {
			justified = Globals.defaultBorderWidths;
		}
		return justified;
	}
}
