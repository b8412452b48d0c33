/*
 * Builds a Color from RGB entries when a Red entry is present, otherwise returns
 * Globals.defaultBackgroundColor.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class BackgroundColor implements PropertyFactory {
	public static Color make (Vector<Assoc<String,Object>> avs) {
		if (AssocList.containsKey("Red", avs)) {
			return ImportTools.getColorFromRGB(avs);
		} else {
			return Globals.defaultBackgroundColor;
		}
	}
}
