/*
 * Contract for system message kinds that render a chat message into non-null display text.
 */
package com.seldatra.mmn.message.model;

import com.seldatra.mmn.message.model.mapper.ChatMessageType;

import org.jetbrains.annotations.NotNull;

public interface SystemMessage {
    @NotNull
    String getText(@NotNull ChatMessageType chatMessageType);
}
