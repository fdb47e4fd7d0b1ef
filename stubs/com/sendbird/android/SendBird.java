// Stand-in for the SendBird Android SDK v3 (not served by any registry): the client side of an
// in-process chat service (see StandInServer). One client per process, as in the SDK: connect
// opens it for one user, and the registered channel handlers get the events of the channels that
// user is a member of. Every callback arrives later on the Android main thread.
//
// Stand-in entries for the backend stand-in and tests (not SDK API):
//   registerUserForStandIn(userId, nickname, accessToken): creates or updates a user; when an
//       access token is given, connect for that user must present the same token.
//   resetForStandIn(): closes the client, drops its handlers and forgets every user and channel.
// Channel entries are on GroupChannel (createChannelForStandIn and the others).
package com.sendbird.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SendBird {

    public enum ConnectionState { CONNECTING, OPEN, CLOSED }

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface ConnectionHandler {
        void onReconnectStarted();

        void onReconnectSucceeded();

        void onReconnectFailed();
    }

    /** Channel events for the connected user. Only onMessageReceived must be implemented. */
    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onChannelChanged(BaseChannel channel) {
        }

        public void onChannelDeleted(String channelUrl, BaseChannel.ChannelType channelType) {
        }

        public void onUserJoined(GroupChannel channel, User user) {
        }

        public void onUserLeft(GroupChannel channel, User user) {
        }
    }

    interface ChannelEvent {
        void deliver(ChannelHandler handler);
    }

    // Client state, guarded by StandInServer.LOCK.
    private static String appId;
    private static Context applicationContext;
    private static boolean autoBackgroundDetection = true;
    private static ConnectionState connectionState = ConnectionState.CLOSED;
    private static User currentUser;
    private static long connectGeneration;
    private static final Map<String, ChannelHandler> CHANNEL_HANDLERS = new LinkedHashMap<>();
    private static final Map<String, ConnectionHandler> CONNECTION_HANDLERS = new LinkedHashMap<>();

    private SendBird() {
    }

    public static boolean init(String appId, Context context) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        synchronized (StandInServer.LOCK) {
            SendBird.appId = appId;
            SendBird.applicationContext = context != null && context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
        return true;
    }

    public static String getApplicationId() {
        synchronized (StandInServer.LOCK) {
            return appId;
        }
    }

    /** Recorded only: this stand-in never closes the connection by itself. */
    public static void setAutoBackgroundDetection(boolean enabled) {
        synchronized (StandInServer.LOCK) {
            autoBackgroundDetection = enabled;
        }
    }

    public static boolean getAutoBackgroundDetection() {
        synchronized (StandInServer.LOCK) {
            return autoBackgroundDetection;
        }
    }

    /**
     * Opens the client for userId (a user unknown so far is created). The state is CONNECTING
     * until the callback; then OPEN, or CLOSED with an error (no init, empty id, wrong token).
     */
    public static void connect(final String userId, final String accessToken, final ConnectHandler handler) {
        final long generation;
        synchronized (StandInServer.LOCK) {
            generation = ++connectGeneration;
            connectionState = ConnectionState.CONNECTING;
        }
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                User user = null;
                SendBirdException error = null;
                synchronized (StandInServer.LOCK) {
                    if (generation != connectGeneration) {
                        error = new SendBirdException("Connection canceled.",
                                SendBirdException.ERR_CONNECTION_CANCELED);
                    } else {
                        if (appId == null) {
                            error = new SendBirdException("Application ID is not set. Call SendBird.init first.",
                                    SendBirdException.ERR_INVALID_INITIALIZATION);
                        } else if (userId == null || userId.isEmpty()) {
                            error = new SendBirdException("User id is empty.",
                                    SendBirdException.ERR_INVALID_PARAMETER);
                        } else {
                            String expected = StandInServer.ACCESS_TOKENS.get(userId);
                            if (expected != null && !expected.equals(accessToken)) {
                                error = new SendBirdException("Invalid access token.",
                                        SendBirdException.ERR_INVALID_ACCESS_TOKEN);
                            }
                        }
                        if (error == null) {
                            user = StandInServer.user(userId);
                            currentUser = user;
                            connectionState = ConnectionState.OPEN;
                        } else {
                            currentUser = null;
                            connectionState = ConnectionState.CLOSED;
                        }
                    }
                }
                if (handler != null) {
                    handler.onConnected(user, error);
                }
            }
        });
    }

    /** Closes the client at once (a pending connect fails); handlers stay registered. */
    public static void disconnect(final DisconnectHandler handler) {
        synchronized (StandInServer.LOCK) {
            connectGeneration++;
            connectionState = ConnectionState.CLOSED;
            currentUser = null;
        }
        if (handler != null) {
            StandInServer.post(new Runnable() {
                @Override
                public void run() {
                    handler.onDisconnected();
                }
            });
        }
    }

    public static ConnectionState getConnectionState() {
        synchronized (StandInServer.LOCK) {
            return connectionState;
        }
    }

    public static User getCurrentUser() {
        synchronized (StandInServer.LOCK) {
            return currentUser;
        }
    }

    /** Registers handler under id, replacing the one registered under that id before. */
    public static void addChannelHandler(String id, ChannelHandler handler) {
        if (id == null || handler == null) {
            return;
        }
        synchronized (StandInServer.LOCK) {
            CHANNEL_HANDLERS.put(id, handler);
        }
    }

    public static ChannelHandler removeChannelHandler(String id) {
        synchronized (StandInServer.LOCK) {
            return CHANNEL_HANDLERS.remove(id);
        }
    }

    public static void removeAllChannelHandlers() {
        synchronized (StandInServer.LOCK) {
            CHANNEL_HANDLERS.clear();
        }
    }

    /** Registers handler under id. This stand-in has no network, so it never reconnects. */
    public static void addConnectionHandler(String id, ConnectionHandler handler) {
        if (id == null || handler == null) {
            return;
        }
        synchronized (StandInServer.LOCK) {
            CONNECTION_HANDLERS.put(id, handler);
        }
    }

    public static ConnectionHandler removeConnectionHandler(String id) {
        synchronized (StandInServer.LOCK) {
            return CONNECTION_HANDLERS.remove(id);
        }
    }

    /** Stand-in entry (not SDK API): see the comment at the top of this file. */
    public static User registerUserForStandIn(String userId, String nickname, String accessToken) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        synchronized (StandInServer.LOCK) {
            User user = StandInServer.user(userId);
            if (nickname != null) {
                user.setNickname(nickname);
            }
            if (accessToken != null && !accessToken.isEmpty()) {
                StandInServer.ACCESS_TOKENS.put(userId, accessToken);
            } else {
                StandInServer.ACCESS_TOKENS.remove(userId);
            }
            return user;
        }
    }

    /** Stand-in entry (not SDK API): see the comment at the top of this file. */
    public static void resetForStandIn() {
        synchronized (StandInServer.LOCK) {
            connectGeneration++;
            connectionState = ConnectionState.CLOSED;
            currentUser = null;
            CHANNEL_HANDLERS.clear();
            CONNECTION_HANDLERS.clear();
            StandInServer.clear();
        }
    }

    /** The connected user, or null when the client is not OPEN. Call under LOCK. */
    static User openUser() {
        return connectionState == ConnectionState.OPEN ? currentUser : null;
    }

    /** An error for a request made while the client is not OPEN, else null. Call under LOCK. */
    static SendBirdException connectionError() {
        return openUser() == null
                ? new SendBirdException("Connection must be made first.", SendBirdException.ERR_CONNECTION_REQUIRED)
                : null;
    }

    /** Delivers event to every channel handler registered when it runs, on the main thread. */
    static void deliver(final ChannelEvent event) {
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                List<ChannelHandler> handlers;
                synchronized (StandInServer.LOCK) {
                    handlers = new ArrayList<>(CHANNEL_HANDLERS.values());
                }
                for (ChannelHandler handler : handlers) {
                    event.deliver(handler);
                }
            }
        });
    }
}
