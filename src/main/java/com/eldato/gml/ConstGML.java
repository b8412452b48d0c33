/*
 * Element that stores named string constants. addConstant adds the "@const/" prefix to the id.
 * getConstant expects the full prefixed key, as in a value written like "@const/name". Constants
 * hold no child elements.
 */
package com.eldato.gml;

import java.util.HashMap;
import java.util.Map;

public class ConstGML extends CascadingGML {

	private HashMap<String, String> constants = new HashMap<String, String>();

	public ConstGML(TopGML top) {
		super(top);
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	public void addConstant(String id, String def){
		// For example, addConstant("title", "Home") stores "Home" under "@const/title". A second
		// add with the same id replaces the first.
		String constId = "@const/"+id;
		constants.put(constId, def);
	}
	@Override
	public void addElement(CascadingGML e,String defForError)
	throws GMLException {
		throw new GMLException("Invalid heirarchy.  "
				+ "Constants may not have children");
	}

	public String getConstant(String id){ return constants.get(id); }
	
	/**
	 * Returns the live internal map, so changes made through it change the stored constants.
	 */
	public Map<String,String> getAllConstants(){ return constants; }
}
