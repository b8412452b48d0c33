/*
 * Builds a Color from the RGB attributes with no Red presence check and no fallback color.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class UncheckedColor implements PropertyFactory {
    static public Color make(Vector<Assoc<String, Object>> attributes) {
        return ImportTools.getColorFromRGB(attributes);
    }
}
