/*
 * Builds a Color from imported pairs, reading RGB channels when a "Red" key is present and
 * otherwise using the shared default border colour.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class ForeColor implements PropertyFactory {

    public static Color make(final Vector<Assoc<String, Object>> assoc){
        if (AssocList.containsKey("Red", assoc)) {
            return ImportTools.getColorFromRGB(assoc);
        } else {
            return Globals.defaultBorderColor;
        }
    }
}
