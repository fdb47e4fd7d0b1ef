package com.seldatra.mmn.message.ui;

import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ChatConversationServiceProvider extends Lambda implements Function0 {
    public static final ChatConversationServiceProvider instance = new ChatConversationServiceProvider();

    @NotNull
    public final ChatConversationService invoke() {
        return ChatService.instance.getConversationService2();
    }

    ChatConversationServiceProvider() {
        super(0);
    }
}
