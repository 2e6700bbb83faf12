// Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging: one push.
// Built, like the real one, from the push's Bundle: "gcm.notification.title" and
// "gcm.notification.body" make the notification, and every other key that does not start with
// "google." or "gcm." (and is not "from", "message_type" or "collapse_key") is a data entry.
// Only the members the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        this.data = Collections.unmodifiableMap(data);

        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        this.notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    /**
     * The data payload; empty when there is none.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification part, or null for a data-only push.
     */
    public Notification getNotification() {
        return notification;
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
