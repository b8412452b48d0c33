package com.eldato.android;

import java.util.concurrent.atomic.AtomicInteger;

public class ObjectIds {

	/**
	 * Return a string representation of the identity hash code,
	 * or "()" if obj is null.
	 */
	public static String describeIdentity(Object obj) {
		if (obj == null) return "()";
		return "(" + Integer.toHexString(System.identityHashCode(obj)) +")";
	}
	
	private final static AtomicInteger counter = new AtomicInteger(1);
	
	public static int nextId() {
		// ids stay within 3 bytes and wrap around to 1
		while (true) {
			int start = counter.get();

			int next = (start + 1) & 0xFFFFFF;
			if (next == 0) {
				// skip zero
				next = 1;
			}

			if (counter.compareAndSet(start, next)) {
				return start;
			}
		}
	}


}
