// Stand-in for the SendBird Android SDK v3 (not served by any registry): what every channel has,
// its properties and its messages. Messages are kept in the order they were stored, which is
// also ascending createdAt; the message calls run later and answer on the main thread.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class BaseChannel {

    public enum ChannelType { OPEN, GROUP }

    public enum MessageTypeFilter { ALL, USER, FILE, ADMIN }

    public interface GetMessagesHandler {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    private final String url;
    private final long createdAt;
    // Guarded by StandInServer.LOCK.
    private String name;
    private String coverUrl = "";
    private String data = "";
    private String customType = "";
    final List<BaseMessage> messages = new ArrayList<>();

    BaseChannel(String url, String name, long createdAt) {
        this.url = url;
        this.name = name != null ? name : "";
        this.createdAt = createdAt;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        synchronized (StandInServer.LOCK) {
            return name;
        }
    }

    public String getCoverUrl() {
        synchronized (StandInServer.LOCK) {
            return coverUrl;
        }
    }

    public String getData() {
        synchronized (StandInServer.LOCK) {
            return data;
        }
    }

    public String getCustomType() {
        synchronized (StandInServer.LOCK) {
            return customType;
        }
    }

    /** Creation time in milliseconds. */
    public long getCreatedAt() {
        return createdAt;
    }

    public abstract ChannelType getType();

    public boolean isGroupChannel() {
        return getType() == ChannelType.GROUP;
    }

    public boolean isOpenChannel() {
        return getType() == ChannelType.OPEN;
    }

    /** Why user may not read or post here, or null when it may. Call under LOCK. */
    abstract SendBirdException accessError(User user);

    /** Called under LOCK after a message from user was stored. */
    void afterStored(BaseMessage message) {
    }

    void setNameLocked(String name) {
        this.name = name != null ? name : "";
    }

    /**
     * Stores a text message from the connected user. The sender's callback gets the stored message
     * (with its id, request id and time); the channel handlers are not told of one's own message.
     */
    public void sendUserMessage(final String message, final String data, final SendUserMessageHandler handler) {
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                UserMessage stored = null;
                SendBirdException error;
                synchronized (StandInServer.LOCK) {
                    error = SendBird.connectionError();
                    User user = SendBird.openUser();
                    if (error == null) {
                        error = accessError(user);
                    }
                    if (error == null) {
                        stored = new UserMessage(StandInServer.nextMessageId(), url, StandInServer.now(), "",
                                user, message, data, UUID.randomUUID().toString());
                        messages.add(stored);
                        afterStored(stored);
                    }
                }
                if (handler != null) {
                    handler.onSent(stored, error);
                }
            }
        });
    }

    /**
     * The up to prevResultSize messages right before ts (at or before, when isInclusive), oldest
     * first, or newest first when reverse. customType null or empty matches every message.
     */
    public void getPreviousMessagesByTimestamp(final long ts, final boolean isInclusive, final int prevResultSize,
                                               final boolean reverse, final MessageTypeFilter messageType,
                                               final String customType, final GetMessagesHandler handler) {
        query(handler, new Page() {
            @Override
            public List<BaseMessage> read() {
                return messagesBefore(ts, isInclusive, prevResultSize, reverse, messageType, customType);
            }
        });
    }

    /**
     * The up to nextResultSize messages right after ts (at or after, when isInclusive), oldest
     * first, or newest first when reverse. customType null or empty matches every message.
     */
    public void getNextMessagesByTimestamp(final long ts, final boolean isInclusive, final int nextResultSize,
                                           final boolean reverse, final MessageTypeFilter messageType,
                                           final String customType, final GetMessagesHandler handler) {
        query(handler, new Page() {
            @Override
            public List<BaseMessage> read() {
                return messagesAfter(ts, isInclusive, nextResultSize, reverse, messageType, customType);
            }
        });
    }

    public MessageListQuery createMessageListQuery() {
        return new MessageListQuery(this);
    }

    interface Page {
        List<BaseMessage> read();
    }

    /** Runs page under LOCK on the main thread once access is checked, and answers handler. */
    void query(final GetMessagesHandler handler, final Page page) {
        StandInServer.post(new Runnable() {
            @Override
            public void run() {
                List<BaseMessage> result = null;
                SendBirdException error;
                synchronized (StandInServer.LOCK) {
                    error = SendBird.connectionError();
                    if (error == null) {
                        error = accessError(SendBird.openUser());
                    }
                    if (error == null) {
                        result = page.read();
                    }
                }
                if (handler != null) {
                    handler.onResult(result, error);
                }
            }
        });
    }

    /** Call under LOCK. */
    List<BaseMessage> messagesBefore(long ts, boolean inclusive, int limit, boolean reverse,
                                     MessageTypeFilter filter, String customType) {
        List<BaseMessage> picked = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && picked.size() < limit; i--) {
            BaseMessage m = messages.get(i);
            boolean inRange = inclusive ? m.getCreatedAt() <= ts : m.getCreatedAt() < ts;
            if (inRange && matches(m, filter, customType)) {
                picked.add(m);
            }
        }
        // picked is newest first here.
        if (!reverse) {
            Collections.reverse(picked);
        }
        return picked;
    }

    /** Call under LOCK. */
    List<BaseMessage> messagesAfter(long ts, boolean inclusive, int limit, boolean reverse,
                                    MessageTypeFilter filter, String customType) {
        List<BaseMessage> picked = new ArrayList<>();
        for (int i = 0; i < messages.size() && picked.size() < limit; i++) {
            BaseMessage m = messages.get(i);
            boolean inRange = inclusive ? m.getCreatedAt() >= ts : m.getCreatedAt() > ts;
            if (inRange && matches(m, filter, customType)) {
                picked.add(m);
            }
        }
        // picked is oldest first here.
        if (reverse) {
            Collections.reverse(picked);
        }
        return picked;
    }

    private static boolean matches(BaseMessage m, MessageTypeFilter filter, String customType) {
        if (customType != null && !customType.isEmpty() && !customType.equals(m.getCustomType())) {
            return false;
        }
        if (filter == null || filter == MessageTypeFilter.ALL) {
            return true;
        }
        switch (filter) {
            case USER:
                return m instanceof UserMessage;
            case ADMIN:
                return m instanceof AdminMessage;
            default:
                // This stand-in has no file messages.
                return false;
        }
    }
}
