/*
 * Returns a Color from the RGB attributes when a Red key is present; otherwise it falls back to
 * Globals.defaultBorderColor.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class ValueColor implements PropertyFactory {
    
    static public Color make(Vector<Assoc<String, Object>> attributes) {
        if (AssocList.containsKey("Red", attributes)) {
            return ImportTools.getColorFromRGB(attributes);
        } else {
            return Globals.defaultBorderColor;
        }
    }
}
