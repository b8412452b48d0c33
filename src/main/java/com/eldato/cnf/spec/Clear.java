/*
 * Ignores its attributes and always returns Color.Clear.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Clear implements PropertyFactory {
	public static Color make (Vector<Assoc<String,Object>> avs) {
		return Color.Clear;
	}
}
