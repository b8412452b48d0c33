/*
 * Replaces each space with %20 and returns null unchanged.
 */
package com.eldato.android.util;

public class UrlUtil {

    static public String escapeSpaces(String orig) {
        if(orig != null) {
            return orig.replace(" ", "%20");
        }
        else{
            return orig;
        }
    }
}
