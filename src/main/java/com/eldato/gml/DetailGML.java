/*
 * Detail element that forbids the actionID property on top of everything its superclass forbids.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class DetailGML extends CascadingGML {

	public DetailGML(TopGML top){super(top);}
	@Override public boolean  isDetail() {return true;}

	@Override
	protected ArrayList<String> getDisallowedProperties() {
		ArrayList<String> results = super.getDisallowedProperties();

		results.add( "actionID" );

		return results;
	}
}
