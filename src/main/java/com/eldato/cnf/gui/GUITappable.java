/*
 * Marker interface with no methods, implemented by the signature, text and picker components.
 */
package com.eldato.cnf.gui;

public interface GUITappable {
}
