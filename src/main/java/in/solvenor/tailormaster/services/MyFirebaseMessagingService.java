/*
 * Turns the notification part of each incoming message into a system notification with title,
 * body, default sound and vibration; data-only messages are dropped. On Android 8.0 (O) and later
 * it creates "channel_id", the channel AutoBackupService also uses, before posting; older versions
 * post without a channel. Every post uses id 1, so a new message replaces the previous one and any
 * backup notification. onNewToken only stores the token under firebaseTokenKey; SplashActivity
 * sends it on a later launch.
 */
package in.solvenor.tailormaster.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.activities.DashboardActivity;

import app.common.AppConfig;
import app.common.AppUtils;

/**
 * Posts each incoming FCM notification message as a notification that opens DashboardActivity.
 * It also stores refreshed tokens for SplashActivity to send.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private String logTag = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppUtils.logDebug(logTag, "NOTIFICATION : " + remoteMessage);
        AppUtils.logDebug(logTag, "NOTIFICATION : " + remoteMessage.getFrom());
        AppUtils.logDebug(logTag, "NOTIFICATION : " + remoteMessage.getData());
        // A data-only message has no notification payload (getNotification() is null): nothing to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        AppUtils.logDebug(logTag, "NOTIFICATION : " + remoteMessage.getNotification().getTitle());
        AppUtils.logDebug(logTag, "NOTIFICATION : " + remoteMessage.getNotification().getBody());

        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All notifications share request code 0. FLAG_ONE_SHOT makes the intent usable once, and
        // FLAG_IMMUTABLE stops other apps from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From Android 8.0 (O), a notification must name a channel, so the channel is created just
        // before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_id");
            // setPriority(1) equals PRIORITY_HIGH. On Android 8.0 and later, the channel's
            // IMPORTANCE_HIGH governs instead.
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setPriority(1)
                    .setSound(defaultSoundUri)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent);

            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel("channel_id", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

            AppUtils.logDebug(logTag, "NOTIFICATION : " + mChannel);
            notificationManager.notify(1, notificationBuilder.build());

        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_action_reminder)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setPriority(1)
                    .setSound(defaultSoundUri)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent);

            // Before Android 8.0 there are no channels, so the compat manager posts directly.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(1, notificationBuilder.build());
        }
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.logDebug(logTag , "ON NEW TOKEN : " +token);
        // Concatenating with "" stores a null token as the text "null". Nothing is sent here;
        // SplashActivity's next sendDeviceInfo reads this value.
        AppUtils.saveUserString(this, AppConfig.firebaseTokenKey, "" + token);
        AppUtils.logDebug(logTag , "FCM TOKEN :" + AppUtils.getUserString(this, AppConfig.firebaseTokenKey));
    }
}
