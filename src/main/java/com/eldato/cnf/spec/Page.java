package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Page is a special kind of Container that has no padding and fills the screen.
 * 
 * Children of a Page may, of course, need a little padding of their own.
 * 
 */
public class Page extends Container {

	public Page(String id, Edges padding, Binding binding, Layout layout, Color backgroundColor, Vector<Component> children) {
		// A missing layout is replaced by the default fill-parent layout so a page always fills
		// its parent.
		super(id, padding, binding, layout==null ? new Layout() : layout, backgroundColor, children);
	}

	public static Page make(Vector<Assoc<String,Object>> pairs) {
		String id = ImportTools.getId(pairs);
		// Padding is never read from the pairs; a page always has null padding.
		Edges padding = null; 
		Binding binding = ImportTools.getBinding(Globals.BINDING, pairs, null);
		Layout layout = ImportTools.getLayout(Globals.LAYOUT, pairs, null);
		Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pairs, null);
		Vector<Component> children = ImportTools.getVector(Globals.CHILDREN, pairs, Vector.<Component>empty());
		
		return new Page(id, padding, binding, layout, backgroundColor, children);
	}
	
    @Override
    public String defaultFormatted() {
		return "Page(id="   + this.id + 
			   ",padding=" + this.padding + 
			   ",binding=" + this.binding + 
			   ",layout=" + this.layout + 
			   ",backgroundColor=" + this.backgroundColor + 
			   ",children=" + this.children + ")";
	}	
	
}
