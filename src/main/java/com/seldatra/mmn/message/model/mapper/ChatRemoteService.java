package com.seldatra.mmn.message.model.mapper;

import java.util.List;

import kotlin.Unit;
import rx.Observable;

/**
 * The chat server (SendBird): connection, conversations (channels) and their messages. Users are
 * known by e-mail address; timestamps are milliseconds.
 */
public interface ChatRemoteService {

    enum ConnectionState { Connected, Disconnected, Connecting }

    void setup();

    void login(String email, String token);

    void connect();

    void disconnect();

    Observable<ConnectionState> observeConnectionStateOb();

    Observable<List<ChatConversationType>> fetchChatListOb();

    /** Up to limit messages at or before timestamp (null: the newest), oldest first. */
    Observable<List<ChatMessageType>> fetchMessageListBeforeOb(String chatId, Long timestamp, int limit);

    /** Up to limit messages at or after timestamp (null: the oldest), oldest first. */
    Observable<List<ChatMessageType>> fetchMessageListAfterOb(String chatId, Long timestamp, int limit);

    Observable<ChatConversationType> connectChatOb(String chatId);

    Observable<ChatConversationType> inviteToChatOb(List<String> userIds);

    Observable<Unit> leaveChatOb(String chatId);

    Observable<ChatConversationType> observeChatUpdateOb();

    Observable<ChatConversationType> observeChatRemove_();

    Observable<ChatMessageType> observeMessageUpdateOb();

    /** Sends message; emits the message as the server stored it. */
    Observable<ChatMessageType> sendMessageOb(ChatMessageType message);

    void markAsRead(String chatId);
}
