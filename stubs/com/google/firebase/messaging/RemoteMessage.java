/*
 * Stand-in for Firebase's RemoteMessage (a push message), which no Maven repository serves. Built from the extras of a
 * MESSAGING_EVENT intent as Firebase lays them out: "from" is the sender, "gcm.notification.*" keys make a notification
 * payload, and every other string extra not under "google." or "gcm." is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Notification getNotification() {
		for (String key : bundle.keySet()) {
			if (key.startsWith("gcm.notification.")) {
				return new Notification();
			}
		}
		return null;
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	public static class Notification {
	}
}
