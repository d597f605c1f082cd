package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.MessagingDispatcher;

/**
 * Stand-in for com.google.firebase.FirebaseApp (firebase-common; Firebase is not served). Only
 * initializeApp(Context), which startup.AppBootstrap calls. As Firebase Messaging's auto-init
 * does, starting the app issues this install's registration token and, the first time, delivers it
 * to the app's messaging service (onNewToken). See MessagingDispatcher.
 */
public class FirebaseApp {
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp app = new FirebaseApp(context.getApplicationContext());
        MessagingDispatcher.issueToken(app.applicationContext);
        return app;
    }
}
