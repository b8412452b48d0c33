/*
 * Builds a Color from RGB entries with no fallback, unlike BackColor and BorderColor.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class CheckedColor implements PropertyFactory {
	public static Color make (Vector<Assoc<String,Object>> avs) {
		return ImportTools.getColorFromRGB(avs);
	}
}
