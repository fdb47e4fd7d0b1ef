/*
 * Supplies the chat conversation service as a zero-argument function, so that a Lazy delegate can
 * fetch it on first access; the single stateless INSTANCE is shared.
 */
package com.seldatra.mmn.message.ui;

import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ChatServiceProvider extends Lambda implements Function0 {
    public static final ChatServiceProvider INSTANCE = new ChatServiceProvider();

    @Override
    public Object invoke() {
        return getChatService();
    }

    @NotNull
    public final ChatConversationService getChatService() {
        return ChatService.getConversationService();
    }

    ChatServiceProvider() {
        // Arity zero matches invoke, which takes no arguments.
        super(0);
    }
}
