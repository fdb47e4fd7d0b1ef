// Stand-in for the SendBird Android SDK v3 (not served by any registry): the in-process "server"
// behind the stand-in SDK. It holds every user, access token and group channel of this process;
// all of it is guarded by LOCK. SDK callbacks go to the Android main thread.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class StandInServer {

    static final Object LOCK = new Object();

    static final Map<String, User> USERS = new HashMap<>();
    static final Map<String, String> ACCESS_TOKENS = new HashMap<>();
    static final Map<String, GroupChannel> CHANNELS = new LinkedHashMap<>();

    private static long lastTimestamp;
    private static long lastMessageId;
    private static long lastChannelNumber;

    private StandInServer() {
    }

    /** The user with this id, created with an empty nickname when new. Call under LOCK. */
    static User user(String userId) {
        User user = USERS.get(userId);
        if (user == null) {
            user = new User(userId, "", "");
            USERS.put(userId, user);
        }
        return user;
    }

    /** Wall-clock milliseconds, bumped so that no two calls return the same value. Call under LOCK. */
    static long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTimestamp) {
            t = lastTimestamp + 1;
        }
        lastTimestamp = t;
        return t;
    }

    /** Call under LOCK. */
    static long nextMessageId() {
        return ++lastMessageId;
    }

    /** A url no channel has yet. Call under LOCK. */
    static String newChannelUrl() {
        String url;
        do {
            url = "sendbird_group_channel_" + (++lastChannelNumber);
        } while (CHANNELS.containsKey(url));
        return url;
    }

    /** Forgets everything. Call under LOCK. */
    static void clear() {
        USERS.clear();
        ACCESS_TOKENS.clear();
        CHANNELS.clear();
    }

    /** Runs task later on the Android main thread, as the SDK delivers every callback. */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
