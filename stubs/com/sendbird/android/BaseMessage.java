// Stand-in for the SendBird Android SDK v3 (not served by any registry): a message stored in a
// channel. Ids are unique in the process; createdAt is in milliseconds and strictly increases
// from one message to the next, so timestamps order messages without ties.
package com.sendbird.android;

public abstract class BaseMessage {

    private final long messageId;
    private final String channelUrl;
    private final long createdAt;
    private final String customType;

    BaseMessage(long messageId, String channelUrl, long createdAt, String customType) {
        this.messageId = messageId;
        this.channelUrl = channelUrl;
        this.createdAt = createdAt;
        this.customType = customType != null ? customType : "";
    }

    public long getMessageId() {
        return messageId;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCustomType() {
        return customType;
    }
}
