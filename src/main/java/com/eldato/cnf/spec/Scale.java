/*
 * Property holding a minimum, a maximum and a default number, which make reads from the Minimum,
 * Maximum and Default attributes through ImportTools.getDouble.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Scale extends Property {

    public final Double min;
    public final Double max;
    public final Double dft;

    public Scale(double min, double max, double dft) {
        this.min = min;
        this.max = max;
        this.dft = dft;
    }

    /**
     * Arguments go in min, max, default order to match the constructor.
     */
    static public Scale make(Vector<Assoc<String, Object>> attributes) {
        return new Scale(
            ImportTools.getDouble("Minimum", attributes),
            ImportTools.getDouble("Maximum", attributes),
            ImportTools.getDouble("Default", attributes));
    }

    @Override
    public String defaultFormatted() {
        return "Scale(dft=" + this.dft + ",max=" + this.max + ",min=" + this.min + ")";
    }
}
