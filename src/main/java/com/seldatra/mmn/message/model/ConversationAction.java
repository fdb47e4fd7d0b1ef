package com.seldatra.mmn.message.model;

import java.util.Collections;
import java.util.List;

import me.belrora.yoc.support.db.models.ChatConversation;

/**
 * A change to apply to the stored and cached conversations: SYNC replaces the whole list with the
 * server's, MODIFY saves the given conversations, REMOVE deletes them.
 */
public final class ConversationAction {

    public enum Type { SYNC, MODIFY, REMOVE }

    private final Type type;
    private final List<ChatConversation> value;

    public ConversationAction(Type type, List<ChatConversation> value) {
        this.type = type;
        this.value = value;
    }

    public ConversationAction(List<ChatConversation> value) {
        this(Type.MODIFY, value);
    }

    public ConversationAction(ChatConversation conversation) {
        this(Type.MODIFY, Collections.singletonList(conversation));
    }

    public Type getType() {
        return type;
    }

    public List<ChatConversation> getValue() {
        return value;
    }
}
