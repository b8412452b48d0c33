/*
 * A leaf element that counts as a list type and a table list, and rejects every child with a
 * GMLException.
 */
package com.eldato.gml;

public class TableListGML extends CascadingGML
{

    public TableListGML(TopGML topGML) {
        super(topGML);
    }

    @Override
    public void addElement(CascadingGML elem, String as) throws GMLException {
        throw new GMLException("Invalid heirarchy.  A tableList may not have children.");
    }

    @Override
    public boolean isListType() {
        return true;
    }

    @Override
    public boolean isTableList() {
        return true;
    }
}
