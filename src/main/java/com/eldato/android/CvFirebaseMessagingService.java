/*
 * Receives data-only push messages, turns their title and text into a system notification that
 * opens the router's chosen activity, and keeps an unread badge count that drives the bell icon.
 * The count lives in a static field that is filled from AppPreferences on first read and written
 * through to AppPreferences by setBadgeCount. Every caller of getBadgeCount, setBadgeCount and
 * updateBellIcon therefore shares one value for the process. When an incoming badge value moves
 * the count to or from zero while an activity is resumed, the home activity is restarted.
 */
package com.eldato.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MenuItem;

import com.eldato.android.activity.NotificationRouterActivity;
import com.eldato.android.resources.DrawableRes;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Listens for push notifications from the server.
 */
public class CvFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One id is shared by channel creation and the notification builder; on Android O and later
     * both must use the same value, or the notification targets a channel that was never created.
     */
    private static String CHANNEL_ID = "my_channel_01";

    /**
     * Null means the count has not been loaded from preferences yet, which the boxed Integer keeps
     * distinct from a real count of zero.
     */
    private static Integer badgeCount;

    /**
     * Reads preferences only while the cache is still null; after that, changes arrive through
     * setBadgeCount, which updates the cache and preferences together.
     */
    public static int getBadgeCount(Context context) {
        if(badgeCount == null) {
            badgeCount = AppPreferences.getInstance(context).getNotificationCount();
        }
        return badgeCount;
    }

    /**
     * Runs before every notification is posted, so the channel exists by the time notify is
     * called; both the SDK check and the application's own Oreo check must pass.
     */
    private void createNotificationChannel2() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AndroidApplicationProvider.isOreoOrLater()) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "General notifications", importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Uri getDefaultSoundUri() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return ringtoneUri;
    }

    /**
     * Stores the unread badge count.
     * @param badgeCount
     * @param context
     */
    public static void setBadgeCount(int badgeCount, Context context) {
        CvFirebaseMessagingService.badgeCount = badgeCount;
        AppPreferences.getInstance(context).setNotificationCount(CvFirebaseMessagingService.badgeCount);
    }

    /**
     * A count of zero shows the outline bell and any other count shows the filled bell; a null
     * menu item is left alone.
     */
    public static void updateBellIcon(Context context, MenuItem bellItem) {
        if(bellItem != null) {
            if (CvFirebaseMessagingService.getBadgeCount(context) == 0) {
                bellItem.setIcon(context.getResources().getDrawable(DrawableRes.bell_48));
            } else {
                bellItem.setIcon(context.getResources().getDrawable(DrawableRes.bell_filled_48));
            }
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("PUSH-MSG", "(CvFirebaseMessagingService) From: " + remoteMessage.getFrom());

        // Only messages without a notification payload are handled.
        if (remoteMessage.getNotification() == null && remoteMessage.getData() != null) {
            Log.d("PUSH-MSG", "(CvFirebaseMessagingService) Data Content: " + dataToString(remoteMessage.getData()));
            String title = remoteMessage.getData().get("title");
            String text = remoteMessage.getData().get("text");
            // Either a title or a text alone is enough to post a notification, while a message
            // carrying only a badge entry updates the count silently.
            if (title != null || text != null) {
                sendNotification(title, text);
            }
            if (remoteMessage.getData().containsKey("badge")) {
                // A badge value that is not a decimal integer makes parseInt throw, which ends
                // handling before the count is stored.
                int newBadgeCount = Integer.parseInt(remoteMessage.getData().get("badge"));
                Context applicationContext = getApplicationContext();

                int currentBadgeCount = CvFirebaseMessagingService.getBadgeCount(applicationContext);
                // Restart the home screen when the count switches between zero and non-zero.
                if (newBadgeCount==0 || currentBadgeCount==0) {
                    // Example: going from 0 to 3 or from 3 to 0 restarts the home activity if one
                    // is resumed, while 0 to 0 or 3 to 5 does not. The current value must be read
                    // before setBadgeCount overwrites it below.
                    if (currentBadgeCount != newBadgeCount) {
                        if(ActivityTracker.isActivityResumed()) {
                            AndroidApplicationProvider.startHomeActivity();
                        }
                    }
                }

                Log.d("PUSH-MSG", "(CvFirebaseMessagingService) New notification count set: " + newBadgeCount);
                // Stored only after the restart decision, so the comparison above still sees the
                // old count.
                CvFirebaseMessagingService.setBadgeCount(newBadgeCount, getApplicationContext());
            }
        }
    }

    /**
     * Builds one "key: value" line per data entry, used only for the debug log.
     */
    private String dataToString(Map<String, String> dataMap) {
        StringBuilder builder = new StringBuilder();
        for(String key : dataMap.keySet()) {
            builder.append(key).append(": ").append(dataMap.get(key)).append("\n");
        }
        return builder.toString();
    }

    /**
     * Create and show a simple notification.
     *
     * @param title notification title, or null for the default title.
     * @param message FCM message body received.
     */
    private void sendNotification(String title, String message) {

        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK makes the
        // tap open on a fresh task stack.
        Intent intent1 = new Intent(this, NotificationRouterActivity.getNotificationActivityClass());
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses the same
        // PendingIntent slot.
        PendingIntent intent = PendingIntent.getActivity(this, 0, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String intentDescription = (intent == null) ? "null" : intent.getClass().getName();
        Log.d("PUSH-MSG", "(CvFirebaseMessagingService) Sending notification.  PendingIntent class: " + intentDescription);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel2();
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL_ID);
        b.setSmallIcon(DrawableRes.bell_48);

        // The fixed id 0 makes each new notification replace the previous one instead of adding
        // another.
        int tempId=0;
        if(title==null){
            title="Notifly";
        }
        b.setContentTitle(title);
        b.setContentText(message);
        // Auto-cancel removes the notification once the user taps it.
        b.setAutoCancel(true);
        b.setSound(getDefaultSoundUri());
        b.setContentIntent(intent);

        notificationManager.notify(tempId, b.build());
    }
}
