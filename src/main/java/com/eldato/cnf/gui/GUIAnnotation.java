/*
 * Lets a GUI component apply the CNFAnnotations it is given.
 */
package com.eldato.cnf.gui;

import com.eldato.cnf.CNFAnnotations;

public interface GUIAnnotation {

    void applyAnnotations(CNFAnnotations note);

}
