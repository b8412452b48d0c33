/*
 * An immutable rectangle of doubles, with helpers for its edges, insetting, centering, splitting
 * into rows and overlap tests. Operations that change the geometry return new instances.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Vector;

/** 
 * Rectangle
 * 
 */
public final class Rect {

    public final double x;
    public final double y;
    public final double width;
    public final double height;

    public Rect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

	public double bottom() {
		return this.y + this.height;
	}
	
	/**
	 * x and y come only from the size difference, so a 100x50 frame and a 40x10 rect give x=30,
	 * y=20. frame.x and frame.y are not added.
	 */
	public Rect centered(Rect frame) {
		final double x = (frame.width-this.width)/2;
		final double y = (frame.height-this.height)/2;
		return new Rect(x, y, this.width, this.height);		
	}
	
	/**
	 * x moves right by the left inset and width shrinks by left plus right; y and height follow
	 * top and bottom the same way. Large insets can make width or height negative.
	 */
	public Rect inset(Edges insets) {
		final double x = this.x+insets.left;
		final double y = this.y+insets.top;
		final double width = this.width-insets.left-insets.right;
		final double height = this.height-insets.top-insets.bottom;
		return new Rect(x, y, width, height);
	}
	
	/**
	 * The comparisons are inclusive, so rectangles that only share an edge, such as x 0..10 and
	 * 10..20, count as intersecting. Each axis accepts a start inside, an end inside, or full
	 * cover.
	 */
	public boolean intersects(Rect other) {
		if( (other.x >= this.x && other.x <= this.right()) ||
				(other.right() <= this.right() && other.right() >= this.x) ||
				(other.x <= this.x && other.right() >= this.right()) ) {
			if( (other.y >= this.y && other.y <= this.bottom()) ||
					(other.bottom() <= this.bottom() && other.bottom() >= this.y) ||
					(other.y <= this.y && other.bottom() >= this.bottom()) ) {
				return true;			
			}
		}
		return false;
	}

	public double left() {
		return this.x;
	}

	public double right() {
		return this.x + this.width;
	}
	
	/**
	 * Splits the height evenly, so height 90 with 3 rows gives rows at y, y+30 and y+60, each 30
	 * high. A numRows of zero or less returns an empty vector.
	 */
	public Vector<Rect> rows(int numRows) {
		Vector<Rect> rects = Vector.empty();
		double rowHeight = this.height/numRows;
		for(int i=0;i<numRows;i++) {
			rects = rects.added(new Rect(this.x, this.y + (i*rowHeight), this.width, rowHeight));
		}
		return rects;			
	}
	
	public double top() {
		return this.y;
	}


}
