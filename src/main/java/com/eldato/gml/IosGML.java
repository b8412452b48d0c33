/*
 * An ios GML element: a leaf that reports isIOS as true, discards attributes given through the
 * three-argument importAttribute, and rejects every child with a GMLException.
 */
package com.eldato.gml;

public class IosGML extends CascadingGML {

    public static final String UNDEFINED = "undefined";

    public IosGML(TopGML topGML) {
        super(topGML);
    }

    @Override
    public boolean isIOS(){ return true; }

    @Override
    public void importAttribute(String name, String value, Boolean aBoolean) {

    }

    @Override
    public void addElement(CascadingGML gml, String styleNames) throws GMLException {
        throw new GMLException("Invalid heirarchy.  ios may not have children.");
    }

}
