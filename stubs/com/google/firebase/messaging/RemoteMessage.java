// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is on Google's
// repository only; not served by any registry): a downstream message and its data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Map<String, String> data;

    /** A message whose data payload is a copy of data. */
    public RemoteMessage(Map<String, String> data) {
        this(null, null, data);
    }

    /**
     * A message read from intent extras: "from" and "google.message_id" become getFrom and
     * getMessageId; every other String extra, except the transport's reserved keys
     * ("google.*", "gcm.*", "collapse_key", "message_type"), goes into getData.
     */
    public RemoteMessage(Bundle extras) {
        this(stringOrNull(extras, "from"), stringOrNull(extras, "google.message_id"), dataOf(extras));
    }

    private RemoteMessage(String from, String messageId, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.data = Collections.unmodifiableMap(
                data != null ? new LinkedHashMap<>(data) : new LinkedHashMap<String, String>());
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    private static String stringOrNull(Bundle extras, String key) {
        if (extras == null) {
            return null;
        }
        Object value = extras.get(key);
        return value instanceof String ? (String) value : null;
    }

    private static Map<String, String> dataOf(Bundle extras) {
        Map<String, String> out = new LinkedHashMap<>();
        if (extras == null) {
            return out;
        }
        for (String key : extras.keySet()) {
            if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            }
            Object value = extras.get(key);
            if (value instanceof String) {
                out.put(key, (String) value);
            }
        }
        return out;
    }
}
