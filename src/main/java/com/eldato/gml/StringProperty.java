/*
 * A string attribute that is either a literal or an "@const/" key. The key is resolved through the
 * top-level element under the current orientation every time getValue is called.
 */
package com.eldato.gml;

public class StringProperty extends GMLProperty
{
    private String literalValue = null;
    private String constantKey = null;

    public StringProperty(CascadingGML cascadingGml, String value) {
        super(cascadingGml);
        if(value.startsWith("@const/"))
            constantKey = value;
        else
            literalValue = value;
    }

    public String getConstantKey(){
        return this.constantKey;
    }

    public String getValue() {
        // If this is a literal value, return it.  Otherwise resolve the constant.
        return (constantKey != null) ? getCascadingGml().getTopGML().getConstant(GMLProperty.getOrientation(), constantKey) : literalValue;
    }

    public boolean isConstant() {
        return constantKey != null;
    }
}
