/*
 * Stand-in for Firebase's FirebaseMessagingService (push messages), which no Maven repository serves. No push service
 * sends it anything: an intent with action com.google.firebase.MESSAGING_EVENT whose extras are the message's fields is
 * handed to onMessageReceived as a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
