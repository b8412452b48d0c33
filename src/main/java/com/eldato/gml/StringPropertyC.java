/*
 * Adds no behaviour of its own: literals and constant keys are handled exactly as in
 * StringProperty.
 */
package com.eldato.gml;

public class StringPropertyC extends StringProperty
{

    public StringPropertyC(CascadingGML cascadingGml, String value) {
        super(cascadingGml, value);
    }

}
