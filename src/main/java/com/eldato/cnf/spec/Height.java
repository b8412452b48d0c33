/*
 * Wraps one RichNum that make obtains through ImportTools.getRichNum with no key or fallback
 * argument; defaultFormatted shows none of it.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Height extends Property {
	
	public final RichNum richNum;
	
	public Height(RichNum richNum) {
		this.richNum = richNum;
	}
	
	public static Height make(Vector<Assoc<String, Object>> assocs ) {
		return new Height(ImportTools.getRichNum(assocs));
	}
	
	@Override
	public String defaultFormatted() {
		return "Height()";
	}
}
