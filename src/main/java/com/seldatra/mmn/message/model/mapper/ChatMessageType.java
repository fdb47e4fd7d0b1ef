package com.seldatra.mmn.message.model.mapper;

import java.util.Date;

/**
 * A chat message as the stores, the remote chat service and the screens see it: a stored
 * ChatMessage row or a message received from SendBird. The body is plain text, or JSON
 * ({"type":..., "data":{...}}) for files, mails and system messages.
 */
public interface ChatMessageType {
    String getMessageId();

    void setMessageId(String messageId);

    /** The conversation (SendBird channel url) the message belongs to. */
    String getConversationId();

    void setConversationId(String conversationId);

    String getSenderEmail();

    void setSenderEmail(String senderEmail);

    String getBody();

    void setBody(String body);

    String getRecipientEmail();

    void setRecipientEmail(String recipientEmail);

    String getThreadTag();

    void setThreadTag(String threadTag);

    Date getSentDate();

    void setSentDate(Date sentDate);
}
