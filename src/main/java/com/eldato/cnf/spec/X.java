/*
 * Property holding a single RichNum, built from a slot list by make via ImportTools and printed by
 * defaultFormatted.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class X extends Property {

    public final RichNum richNum;

    public X(RichNum richNum) { this.richNum = richNum; }

    public static X make(Vector<Assoc<String,Object>> slots) {
        return new X(ImportTools.getRichNum(slots));
    }

    @Override public String defaultFormatted() {
        return "X(richNum" + richNum + ")";
    }
}
