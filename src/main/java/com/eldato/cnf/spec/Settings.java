/*
 * Property holding one refresh timer value, which make reads from the RefreshTimer attribute and
 * defaultFormatted prints.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Settings extends Property {

    public final Double refreshTimer;

    public Settings(double refreshTimer) {
        this.refreshTimer = refreshTimer;
    }

    static public Settings make(Vector<Assoc<String, Object>> attributes) {
        return new Settings(ImportTools.getDouble("RefreshTimer", attributes));
    }

    @Override
    public String defaultFormatted() {
        return "Settings(refreshTimer=" + this.refreshTimer + ")";
    }
}
