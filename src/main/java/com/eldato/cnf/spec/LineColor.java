/*
 * Returns Globals.defaultBorderColor unless a "Red" entry is present. In that case it builds the
 * color from the RGB and alpha entries.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class LineColor implements PropertyFactory {

    public static Color make(Vector<Assoc<String, Object>> pairs) {
		Color color = Globals.defaultBorderColor;
		
		if(AssocList.containsKey("Red", pairs)) {
			color = ImportTools.getColorFromRGB(pairs);
		}
		
		return color;
	}
	
}
