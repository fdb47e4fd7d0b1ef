/*
 * Hands a list of member identifiers to the conversation service, returns the conversation stream
 * it produces, and exposes the service to callers.
 */
package com.seldatra.mmn.message.ui;

import com.seldatra.mmn.message.model.ChatConversationService;
import java.util.List;
import me.belrora.yoc.support.db.models.ChatConversation;
import org.jetbrains.annotations.NotNull;
import rx.Observable;

/**
 * View model for the single chat settings screen; adds chat members through the conversation service.
 */
public final class SingleChatSettingsViewModel {
    @NotNull
    private final ChatConversationService service;

    public SingleChatSettingsViewModel(@NotNull ChatConversationService service) {
        this.service = service;
    }

    /**
     * Passes the list unchanged to createConversation, so the result is whatever conversation the
     * service emits; nothing is checked here.
     */
    @NotNull
    public final Observable<ChatConversation> addChatMembers(@NotNull List<String> members) {
        return service.createConversation(members);
    }

    @NotNull
    public final ChatConversationService getService() {
        return service;
    }

}
