/*
 * Checked exception carrying a message about a GML error, such as an invalid hierarchy.
 */
package com.eldato.gml;

public class GMLException extends Exception {
	public GMLException(String message){
		super(message);
	}
}
