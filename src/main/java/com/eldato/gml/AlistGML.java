/*
 * Element for an action list. importActionNames splits a comma-separated string into trimmed
 * action IDs. An empty or null string prints an error and leaves actionIDs unchanged. The element
 * takes no children and also forbids the actionID property.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class AlistGML extends CascadingGML {


	public String[] actionIDs;

	public AlistGML(TopGML top){super(top);}
	@Override public boolean  isAlist() {return true;}
	/**
	 * The GMLException is printed and dropped, not passed to the caller.
	 */
	public void     importActionNames(String l){ try{actionIDs = parseSize(l);} catch(GMLException e){e.printStackTrace();}}

	@Override
	protected ArrayList<String> getDisallowedProperties() {
		ArrayList<String> results = super.getDisallowedProperties();

		results.add( "actionID" );

		return results;
	}

	private String[] parseSize(String ids) throws GMLException {
		if(ids==null || ids.isEmpty())
			throw new GMLException("Empty action list ignored");
		
		// String.split drops trailing empty pieces. For example, " a, b ,c," gives ["a","b","c"]
		// after trimming.
		String[] vals = ids.split(",");
		for(int i=0;i<vals.length;i++)
			vals[i] = vals[i].trim();

		return vals;
	}
	@Override public void addElement(CascadingGML e, String defForError)
			throws GMLException {
		throw new GMLException("Invalid heirarchy.  " + "alist may not have children.");
	}
}
