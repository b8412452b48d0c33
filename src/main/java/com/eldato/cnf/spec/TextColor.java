/*
 * Builds a text Color: if the attributes contain a Red key, getColorFromRGB converts them;
 * otherwise Globals.defaultTextColor is returned.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class TextColor implements PropertyFactory {
    
    static public Color make(Vector<Assoc<String, Object>> attributes) {
        // Only Red is tested here; the other channels are left to getColorFromRGB.
        if (AssocList.containsKey("Red", attributes)) {
            return ImportTools.getColorFromRGB(attributes);
        } else {
            return Globals.defaultTextColor;
        }
    }
}
