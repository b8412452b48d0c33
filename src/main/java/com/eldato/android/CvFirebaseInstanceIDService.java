package com.eldato.android;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives FCM token refreshes. The token itself is never written to the log, only whether it is
 * null.
 */
public class CvFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated FCM InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Log
        Log.d("CvFirebaseIIDService", "Refreshed token: " + (refreshedToken == null ? "null" : "<hidden>"));

        // The refreshed token may be null, and it is passed on unchanged.
        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {
        // Intentionally empty.
    }
}
