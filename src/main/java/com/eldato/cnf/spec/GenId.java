package com.eldato.cnf.spec;

/** 
 * Simple way to generate unique ids
 */
public class GenId {
	
	private static int counter = 0;
	private static Object lock = new Object();
	
	/**
	 * Ids start at 1 and rise by one on every call. The lock makes concurrent callers get distinct
	 * values.
	 */
	public static int next(){
		synchronized(lock){
			return ++counter;
		}
	}
}
