/*
 * Stand-in for Firebase's FirebaseInstanceId (push service instance id), which no Maven repository serves and whose
 * service cannot be reached. It hands out one random token per process, as an app instance id; no server registers it.
 * Only the members the app calls.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}
}
