/*
 * A leaf style element registers itself with the top-level element under its name, and its other
 * attributes are handled as ordinary properties. Import errors, including a qualifiers attribute,
 * are raised only in strict mode and are dropped silently otherwise.
 */
package com.eldato.gml;

public class StyleGML extends CascadingGML {

    public String name;

    public StyleGML(TopGML topGML) {
        super(topGML);
    }

    @Override
    public void addElement(CascadingGML elem, String as) throws GMLException {
        throw new GMLException("Invalid heirarchy.  Styles may not have children");
    }

    /**
     * A constant used as the name is resolved once, at import time, and that resolved value is the
     * key the style is registered under.
     */
    @Override
    public void importAttribute(String domName, String value, Boolean parentIsList) throws GMLException {

        try {
            if(domName.equals("name")){
                name = new StringProperty(this, value).getValue();
                getTopGML().addStyle(name, this);
            } else if(domName.equals("qualifiers")) {
                if (strictMode) {
                    throw new GMLException("Qualifiers are not currently supported on Style.  You may use constants on the Style for qualified content.");
                }
            } else {
                // Properties such as height/width/background/etc.. should be considered stock properties
                super.importAttribute(domName, value, parentIsList);
            }
        } catch (GMLException ge) {
            // Outside strict mode the failed attribute is skipped and importing carries on.
            if (strictMode) {
                throw ge;
            }
        }
    }

    @Override
    public boolean isStyle() {
        return true;
    }
}
