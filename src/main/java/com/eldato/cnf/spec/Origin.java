/*
 * Holds an x and y position as RichNum values. make prefers explicit X and Y entries. For each
 * missing axis, it falls back to the first Horizontal- or Vertical-prefixed RichNum entry found by
 * ImportTools, and throws NativeFormsException when an axis has neither.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

public class Origin extends Property {

	/**
	 * The lookup keys are the unqualified names of the X and Y classes, as produced by
	 * StringTools.
	 */
	private static final String xKey = StringTools.unqualifiedName(X.class);
	private static final String yKey = StringTools.unqualifiedName(Y.class);

	public final RichNum x;
	public final RichNum y;
		
	public Origin(double x, double y) {
		this.x = new RichNum(x);
		this.y = new RichNum(y);
	}
	
	public Origin(RichNum x, RichNum y) {
		this.x = x;
		this.y = y;
	}

	public static Origin make(Vector<Assoc<String,Object>> pairs) {
		
		Option<Object> xOpt = AssocList.get(xKey, pairs);
		RichNum x = null;
		if(xOpt.isSome()) {
			x = ((X)xOpt.value()).richNum;
		} else {
			// This fallback also returns null when the only position data is a bare string
			// literal, which leads to the exception.
			x = ImportTools.getHorizontalRichNum(pairs);
			if(x==null) {
				throw new NativeFormsException("Cannot find X value"); 
			}
		}

		Option<Object> yOpt = AssocList.get(yKey, pairs);
		RichNum y = null;
		if(yOpt.isSome()) {
			y = ((Y)yOpt.value()).richNum;
		} else {
			y = ImportTools.getVerticalRichNum(pairs);
			if(y==null) {
				throw new NativeFormsException("Cannot find Y value"); 
			}
		}

		return new Origin(x, y);
	}
	

    @Override
    public String defaultFormatted() {
		return "Origin(x=" + x + ",y=" + y + ")";
	}	

}
