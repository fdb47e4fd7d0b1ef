// Stand-in for the SendBird Android SDK v3 (not served by any registry): a text message sent by a
// user, with its free-form data string and the request id the sender's client gave it.
package com.sendbird.android;

public class UserMessage extends BaseMessage {

    private final User sender;
    private final String message;
    private final String data;
    private final String requestId;

    UserMessage(long messageId, String channelUrl, long createdAt, String customType,
                User sender, String message, String data, String requestId) {
        super(messageId, channelUrl, createdAt, customType);
        this.sender = sender;
        this.message = message != null ? message : "";
        this.data = data != null ? data : "";
        this.requestId = requestId != null ? requestId : "";
    }

    public User getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }
}
