package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class PointerColor implements PropertyFactory {

    public static Color make(Vector<Assoc<String, Object>> pairs) {
		// Falls back to the border color, as LineColor does.
		Color color = Globals.defaultBorderColor;
		
		if(AssocList.containsKey("Red", pairs)) {
			color = ImportTools.getColorFromRGB(pairs);
		}
		
		return color;
	}
	
}
