package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging is not served):
 * a message as it arrives, read from a Bundle of FCM's wire keys: "from", the notification's
 * "gcm.notification.title" and "gcm.notification.body", and any other key as a data pair.
 */
public final class RemoteMessage {
    static final String KEY_FROM = "from";
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    /** The sender. */
    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    /** The data payload: every key but the sender and FCM's own ("google.", "gcm."). */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals(KEY_FROM) && !key.startsWith("google.")
                    && !key.startsWith("gcm.") && !key.equals(MessagingDispatcher.EXTRA_TOKEN)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        if (bundle.getString(KEY_TITLE) == null && bundle.getString(KEY_BODY) == null) {
            return null;
        }
        return new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + getFrom() + ", data=" + getData() + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
