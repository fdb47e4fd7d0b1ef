/*
 * Builds the text of a system message by filling the system_message_cctips string resource with
 * the number of contacts in the message's conversation. The application context and the
 * conversation service are both held in Lazy holders, each backed by a small provider function, so
 * they are fetched once, on first use, and then reused. getText looks the conversation up through
 * the service, counts its contacts, and formats the resource with that count.
 */
package com.seldatra.mmn.message.model;

import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import org.jetbrains.annotations.NotNull;

public final class CcTipsSystemMessage implements SystemMessage {
    /**
     * Property references for the two lazily held values; the getters read index 0 for the context
     * and index 1 for the chat service, so this order must match them.
     */
    private static final /* synthetic */ KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CcTipsSystemMessage.class), "_context", "get_context()Lme/belrora/yoc/app/model/Application;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CcTipsSystemMessage.class), "_chatService", "get_chatService()Lcom/seldatra/mmn/message/model/ChatConversationService;"))};
    /**
     * Created on the first getValue call from getContext and returned unchanged after that.
     */
    private final Lazy context$delegate = LazyKt.lazy(new ApplicationProvider());
    private final Lazy chatService$delegate = LazyKt.lazy(new ChatConversationServiceProvider());

    @Override
    @NotNull
    public String getText(@NotNull ChatMessageType chatMessage) {
        // Stays null when the conversation is not found or has no contact list, and that null is
        // then passed as the format argument.
        Integer contactCount = null;
        Intrinsics.checkParameterIsNotNull(chatMessage, "chatMessage");
        // useCache is true, its default.
        ChatConversation conversation = getChatService().findConversation(chatMessage.getConversationId(), true);
        if (conversation != null) {
            List<Contact> contacts = conversation.getContacts();
            if (contacts != null) {
                // For example, a conversation with 3 contacts passes 3 into the string resource.
                contactCount = contacts.size();
            }
        }
        // getString with an argument formats the resource text using contactCount.
        String string = getContext().getString(R.string.system_message_cctips, contactCount);
        Intrinsics.checkExpressionValueIsNotNull(string, "tips");
        return string;
    }

    private final Application getContext() {
        Lazy lazy = this.context$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        // The first call runs ApplicationProvider; later calls return the cached instance.
        return (Application) lazy.getValue();
    }

    private final ChatConversationService getChatService() {
        Lazy lazy = this.chatService$delegate;
        KProperty kProperty = $$delegatedProperties[1];
        // The first call runs ChatConversationServiceProvider; later calls return the cached
        // service.
        return (ChatConversationService) lazy.getValue();
    }

    // Lazily supplies the application context.
    private static final class ApplicationProvider extends Lambda<Application> implements Function0<Application> {
        ApplicationProvider() {
            // Declares a function of zero arguments, matching Function0.
            super(0);
        }

        @Override
        public Application invoke() {
            return Application.getInstance();
        }
    }

    // Lazily supplies the shared chat conversation service.
    private static final class ChatConversationServiceProvider extends Lambda<ChatConversationService> implements Function0<ChatConversationService> {
        ChatConversationServiceProvider() {
            super(0);
        }

        @Override
        @NotNull
        public ChatConversationService invoke() {
            return ChatService.getConversationService();
        }
    }
}
