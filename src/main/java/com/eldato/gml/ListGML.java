/*
 * A list element that reports itself both as a list and as a list type, and forbids the actionID
 * property.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class ListGML extends CascadingGML
{

    public ListGML(TopGML topGML) {
        super(topGML);
    }

    /**
     * Builds a fresh list and does not extend the parent's list.
     */
    @Override
    protected ArrayList<String> getDisallowedProperties() {
        ArrayList<String> props = new ArrayList<String>();
        props.add("actionID");
        return props;
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public boolean isListType() {
        return true;
    }
}
