/*
 * Each call returns ChatService.conversationService2 as it stands at that moment, typed here as
 * non-null.
 */
package com.seldatra.mmn.message.ui

import com.seldatra.mmn.message.model.ChatConversationService
import com.seldatra.mmn.message.model.ChatService

object ChatConversationServiceSupplier : () -> ChatConversationService {
    override fun invoke(): ChatConversationService {
        return ChatService.conversationService2
    }
}
