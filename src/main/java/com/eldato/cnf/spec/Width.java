/*
 * Wraps one RichNum as a Property; make pulls that RichNum out of named slots through ImportTools,
 * and defaultFormatted prints it.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Width extends Property {

    public final RichNum richNum;

    public Width(RichNum richNum) { this.richNum = richNum; }

    public static Width make(Vector<Assoc<String,Object>> slots) {
        return new Width(ImportTools.getRichNum(slots));
    }

    @Override public String defaultFormatted() {
        return "Width(richNum=" + richNum + ")";
    }
}
