package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging is not
 * served). The app's subclass is declared in the manifest with the action
 * com.google.firebase.MESSAGING_EVENT; MessagingDispatcher finds it there and delivers tokens
 * (onNewToken) and messages (onMessageReceived) to it.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A token event carries the extra "token"; any other event is a message built from the
     * intent's extras.
     */
    void handleIntent(Intent intent) {
        String token = intent.getStringExtra(MessagingDispatcher.EXTRA_TOKEN);
        if (token != null) {
            onNewToken(token);
        } else {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    /**
     * Gives an instance that MessagingDispatcher created its base context, so it works as a
     * Context (preferences, system services, PendingIntents).
     */
    void attach(Context base) {
        attachBaseContext(base);
    }
}
