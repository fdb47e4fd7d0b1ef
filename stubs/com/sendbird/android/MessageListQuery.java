// Stand-in for the SendBird Android SDK v3 (not served by any registry): pages through a channel's
// messages by timestamp. Each call answers on the main thread.
package com.sendbird.android;

import java.util.List;

public class MessageListQuery {

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    private final BaseChannel channel;

    MessageListQuery(BaseChannel channel) {
        this.channel = channel;
    }

    /** The up to limit messages strictly before messageTimestamp, oldest first (newest first when reverse). */
    public void prev(final long messageTimestamp, final int limit, final boolean reverse,
                     final MessageListQueryResult handler) {
        channel.query(adapt(handler), new BaseChannel.Page() {
            @Override
            public List<BaseMessage> read() {
                return channel.messagesBefore(messageTimestamp, false, limit, reverse,
                        BaseChannel.MessageTypeFilter.ALL, null);
            }
        });
    }

    /** The up to limit messages strictly after messageTimestamp, oldest first (newest first when reverse). */
    public void next(final long messageTimestamp, final int limit, final boolean reverse,
                     final MessageListQueryResult handler) {
        channel.query(adapt(handler), new BaseChannel.Page() {
            @Override
            public List<BaseMessage> read() {
                return channel.messagesAfter(messageTimestamp, false, limit, reverse,
                        BaseChannel.MessageTypeFilter.ALL, null);
            }
        });
    }

    private static BaseChannel.GetMessagesHandler adapt(final MessageListQueryResult handler) {
        return handler == null ? null : new BaseChannel.GetMessagesHandler() {
            @Override
            public void onResult(List<BaseMessage> messages, SendBirdException e) {
                handler.onResult(messages, e);
            }
        };
    }
}
