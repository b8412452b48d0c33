/*
 * Property holding a single RichNum, built from a slot list by make via ImportTools and printed by
 * defaultFormatted.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Y extends Property {

    public final RichNum richNum;

    public Y(RichNum richNum) { this.richNum = richNum; }

    public static Y make(Vector<Assoc<String,Object>> slots) {
        return new Y(ImportTools.getRichNum(slots));
    }

    @Override public String defaultFormatted() {
        return "Y(richNum" + richNum + ")";
    }
}
