/*
 * A leaf element that reports itself as a line and rejects every attempt to add a child with a
 * GMLException.
 */
package com.eldato.gml;

public class LineGML extends CascadingGML
{

    public LineGML(TopGML topGML) {
        super(topGML);
    }

    @Override
    public void addElement(CascadingGML elem, String as) throws GMLException {
        throw new GMLException("Invalid heirarchy.  Line may not have children.");
    }

    @Override
    public boolean isLine() {
        return true;
    }
}
