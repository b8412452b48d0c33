/*
 * Collects each Component value from an attribute list in list order and skips non-Component
 * entries.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Children implements PropertyFactory {
	public static Vector<Component> make (Vector<Assoc<String,Object>> avs) {
		Vector<Component> cs = new Vector<Component>();
		for(Assoc<String, Object> item : avs) {
			if (item.value instanceof Component) {
				// The result of added is reassigned to cs, so each match extends the vector that
				// is returned.
				cs = cs.added((Component) item.value);
			}
		}
		return cs;
	}
}
