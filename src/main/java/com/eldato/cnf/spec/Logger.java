/*
 * Console logging helpers that prefix each message with its level and print it to standard output.
 * Only debug messages can be silenced, through the public debugOn flag.
 */
package com.eldato.cnf.spec;

public class Logger {

	public static boolean debugOn = true;
	
	
	public final static void debug(String message) {
		if (debugOn) {
			System.out.println("DEBUG: " + message);
		}
	}
	
	public final static void error(String message) {
		System.out.println("ERROR: " + message);
	}
	
	public final static void info(String message) {
		System.out.println("INFO: " + message);
	}
	
	public final static void todo(String message) {
		System.out.println("TODO: " + message);
	}
	
	public final static void warning(String message) {
		System.out.println("WARNING: " + message);
	}
}
