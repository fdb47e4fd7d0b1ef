package com.seldatra.mmn.message.model.mapper;

import java.util.Date;

/**
 * A chat conversation as the stores, the remote chat service and the screens see it: a stored
 * ChatConversation row or a SendBird group channel. Participants are e-mail addresses joined by ",".
 */
public interface ChatConversationType {
    String getConversationKey();

    void setConversationKey(String conversationKey);

    String getSubject();

    void setSubject(String subject);

    String getSummary();

    void setSummary(String summary);

    String getSnippet();

    void setSnippet(String snippet);

    String getParticipantEmails();

    void setParticipantEmails(String participantEmails);

    String getOwnerEmail();

    void setOwnerEmail(String ownerEmail);

    int getUnreadCountValue();

    void setUnreadCountValue(int unreadCountValue);

    boolean isMutedValue();

    void setMutedValue(boolean mutedValue);

    Boolean isPinnedFlag();

    void setPinnedFlag(Boolean pinned);

    boolean isArchivedValue();

    void setArchivedValue(boolean archivedValue);

    /** When the conversation was created. */
    Date getCreatedDate();

    void setCreatedDate(Date createdDate);

    /** The newest message, or null. */
    ChatMessageType getLastMessageType();

    /** A group chat has more than two participants. */
    default boolean isGroup() {
        String participants = getParticipantEmails();
        return participants != null && participants.split(",").length > 2;
    }

    /** A chat with oneself has a single participant. */
    default boolean isSelfChat() {
        String participants = getParticipantEmails();
        return participants != null && !participants.isEmpty() && !participants.contains(",");
    }
}
