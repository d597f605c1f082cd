package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the delivery side of Firebase Cloud Messaging (firebase-messaging is not served):
 * what Google's servers and Play services do on a device. It issues this install's registration
 * token and delivers tokens and messages to the app's messaging service, the manifest's service
 * with the action com.google.firebase.MESSAGING_EVENT (found with
 * PackageManager.queryIntentServices), by creating it, calling onCreate, onNewToken or
 * onMessageReceived, then onDestroy, on the calling thread.
 *
 * A run or test: FirebaseApp.initializeApp(context) (startup.AppBootstrap.init) issues the token
 * once; getToken(context) reads it; deliverNewToken(context, token) delivers a refreshed token;
 * deliverMessage(context, from, title, body) delivers a notification message.
 */
public final class MessagingDispatcher {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String EXTRA_TOKEN = "token";

    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS_NAME = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private MessagingDispatcher() {
    }

    /** The token issued to this install, or null before one was issued. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * Issues this install's token if it has none yet and delivers it to onNewToken; a token
     * already issued is kept and not delivered again. Returns the token.
     */
    public static String issueToken(Context context) {
        String token = getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":stand-in";
            deliverNewToken(context, token);
        }
        return token;
    }

    /** Makes token this install's token (a refresh) and delivers it to onNewToken. */
    public static boolean deliverNewToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).commit();
        return deliver(context, tokenIntent(token));
    }

    /** Delivers a notification message (title, body) sent by from to onMessageReceived. */
    public static boolean deliverMessage(Context context, String from, String title, String body) {
        return deliver(context, messageIntent(from, title, body));
    }

    /** The event intent for a token, as the service handles it. */
    private static Intent tokenIntent(String token) {
        return new Intent(ACTION_MESSAGING_EVENT).putExtra(EXTRA_TOKEN, token);
    }

    /** The event intent for a notification message, as the service handles it. */
    private static Intent messageIntent(String from, String title, String body) {
        Bundle extras = new Bundle();
        extras.putString(RemoteMessage.KEY_FROM, from);
        extras.putString(RemoteMessage.KEY_TITLE, title);
        extras.putString(RemoteMessage.KEY_BODY, body);
        return new Intent(ACTION_MESSAGING_EVENT).putExtras(extras);
    }

    /**
     * Returns false, and logs, when the app declares no messaging service.
     */
    private static boolean deliver(Context context, Intent event) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            Log.w(TAG, "No service with action " + ACTION_MESSAGING_EVENT + " in "
                    + appContext.getPackageName() + "; event dropped");
            return false;
        }
        ServiceInfo serviceInfo = services.get(0).serviceInfo;
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) appContext.getClassLoader()
                    .loadClass(serviceInfo.name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + serviceInfo.name, e);
        }
        service.attach(appContext);
        service.onCreate();
        try {
            service.handleIntent(event);
        } finally {
            service.onDestroy();
        }
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
