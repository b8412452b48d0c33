/*
 * Mutable holder for optional background and foreground colour values, both starting as null.
 */
package com.eldato.cnf;

public class CNFAnnotations {
	
	//colorspecs
	public Integer backgroundColor;
	public Integer foregroundColor;
}
