/*
 * Entry point whose main method accepts arguments and does nothing.
 */
package com.eldato.cnf;

public class ATest {
	
	public static void main(String[] args) {
	}


}
