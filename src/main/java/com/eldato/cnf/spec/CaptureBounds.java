/*
 * A property holding a Width and a Height, built from an attribute list only when a Width entry
 * exists; otherwise make returns null. equals compares both fields, and hashCode sums their
 * hashes, so equal bounds hash alike.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class CaptureBounds extends Property {
	
	public final Width width;
	public final Height height;

	public CaptureBounds(Width width, Height height) {
		this.width = width;
		this.height = height;
	}

	public static CaptureBounds make(Vector<Assoc<String, Object>> avs) {
		if (AssocList.containsKey(Globals.WIDTH, avs)) {
			// The values are already Width and Height objects and are cast directly; only Width is
			// checked for presence.
			Width width = (Width) AssocList.get(Globals.WIDTH, avs).value(); 
			Height height = (Height) AssocList.get(Globals.HEIGHT, avs).value();
			return new CaptureBounds(width, height);
		} else {
			return null;
		}
	}

	@Override
	public String defaultFormatted() {
		return "CaptureBounds(width="+this.width+",height="+this.height+")";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CaptureBounds) {
			CaptureBounds that = (CaptureBounds) obj;
			return this.width.equals(that.width) && this.height.equals(that.height);			
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.width.hashCode() + this.height.hashCode();
	}


}
