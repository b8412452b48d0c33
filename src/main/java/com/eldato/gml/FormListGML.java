/*
 * Marks a form list node as both a form list and a list type, and rejects any child element added
 * to it with a GMLException.
 */
package com.eldato.gml;

public class FormListGML extends CascadingGML {

	public FormListGML(TopGML topGML){
		super(topGML);
	}
	
	@Override
	public boolean isFormList(){
		return true;
	}
	
	@Override
	public boolean isListType(){
		return true;
	}
	@Override
	public void addElement(CascadingGML cascadingGML, String xmlName) throws GMLException {
		throw new GMLException("Invalid heirarchy.  A formList may not have children.");
	}
}
