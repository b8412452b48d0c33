package com.eldato.android;

public class IdFactory {
	
	/**
	 * return a new unique id
	 */
	public static int nextId() {
		return ObjectIds.nextId();
	}
	
}
