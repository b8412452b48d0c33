/*
 * An Edges value of four insets. make builds it from the Top, Left, Bottom and Right entries.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Padding extends Edges {

	/**
	 * Shared all-zero instance used as a default padding, for example by Label.make.
	 */
	public static final Padding ZERO = new Padding(0.0,0.0,0.0,0.0);
	
	public Padding(double top, double left, double bottom, double right) {
		super(top, left, bottom, right);		
	}

	/**
	 * Each side is read with the getDouble overload that has no default and is then unboxed, so
	 * all four keys are expected.
	 */
	public static Padding make(Vector<Assoc<String,Object>> pairs) {
		double top = ImportTools.getDouble("Top", pairs); 
		double left = ImportTools.getDouble("Left", pairs); 
		double bottom = ImportTools.getDouble("Bottom", pairs); 
		double right = ImportTools.getDouble("Right", pairs);  
		return new Padding(top, left, bottom, right);
	}	
	
    @Override
    public String defaultFormatted() {
		return "Padding(top="+this.top+",left="+this.left+",bottom="+this.bottom+",right="+this.right+")";
	}
	
}
