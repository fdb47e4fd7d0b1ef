// Stand-in for the SendBird Android SDK v3 (not served by any registry): a message posted by the
// service itself (no sender), e.g. through GroupChannel.sendAdminMessageForStandIn.
package com.sendbird.android;

public class AdminMessage extends BaseMessage {

    private final String message;
    private final String data;

    AdminMessage(long messageId, String channelUrl, long createdAt, String customType,
                 String message, String data) {
        super(messageId, channelUrl, createdAt, customType);
        this.message = message != null ? message : "";
        this.data = data != null ? data : "";
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
