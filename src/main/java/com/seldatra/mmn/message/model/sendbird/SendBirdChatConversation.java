/*
 * Turns a SendBird group channel into a conversation snapshot for the logged-in user, read once in
 * the constructor. Member ids and userId are decrypted back to e-mail addresses with the key from
 * getSB_ENCRYPT_KEY, and the addresses are joined by "," so the interface's isGroup and isSelfChat
 * can count them. The setters change only this object, never the channel.
 */
package com.seldatra.mmn.message.model.sendbird;

import com.seldatra.mmn.cache.CryptoUtilsKt;
import com.seldatra.mmn.message.model.mapper.ChatConversationType;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A SendBird group channel seen as a conversation of userId (the encrypted address of the user
 * logged in): members' ids are decrypted back to e-mail addresses.
 */
public final class SendBirdChatConversation implements ChatConversationType {
    private String conversationKey;
    private String subject;
    private String summary;
    private String snippet;
    private String participantEmails;
    private String ownerEmail;
    private int unreadCount;
    private boolean muted;
    /**
     * Boxed so it fits isPinnedFlag; it starts false, as do muted and archived, since the
     * constructor reads no such state from the channel.
     */
    private Boolean pinned = false;
    private boolean archived;
    private Date createdDate;
    private ChatMessageType lastMessage;

    /**
     * userId is the logged-in user's encrypted id, which becomes ownerEmail once decrypted.
     */
    public SendBirdChatConversation(@NotNull GroupChannel channel, @NotNull String userId) {
        String key = SendBirdExtensionsKt.getSB_ENCRYPT_KEY();
        List<String> emails = new ArrayList<>();
        // Members keep the channel's order; for example three members give "a,b,c", which isGroup
        // counts as a group, while two members do not.
        for (User member : channel.getMembers()) {
            emails.add(CryptoUtilsKt.simpleAESDecrypt(member.getUserId(), key));
        }
        this.conversationKey = channel.getUrl();
        this.subject = channel.getName();
        this.participantEmails = String.join(",", emails);
        this.ownerEmail = CryptoUtilsKt.simpleAESDecrypt(userId, key);
        this.unreadCount = channel.getUnreadMessageCount();
        // getCreatedAt is handed to Date(long), which reads it as milliseconds since the epoch.
        this.createdDate = new Date(channel.getCreatedAt());
        BaseMessage last = channel.getLastMessage();
        // With no last message, lastMessage stays null and the snippet is empty; otherwise the
        // snippet is that message's raw body, so for a file, mail or system message it holds the
        // JSON text.
        this.lastMessage = last == null ? null : SendBirdExtensionsKt.toChatMessageType(last);
        this.snippet = this.lastMessage == null ? "" : this.lastMessage.getBody();
        // The summary starts as the channel name, the same value as subject.
        this.summary = this.subject;
    }

    @Override
    public String getConversationKey() {
        return conversationKey;
    }

    @Override
    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public String getParticipantEmails() {
        return participantEmails;
    }

    @Override
    public void setParticipantEmails(String participantEmails) {
        this.participantEmails = participantEmails;
    }

    @Override
    public String getOwnerEmail() {
        return ownerEmail;
    }

    @Override
    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    /**
     * The unread count as the channel reported it when this object was built; it is not refreshed
     * from the channel afterwards.
     */
    @Override
    public int getUnreadCountValue() {
        return unreadCount;
    }

    @Override
    public void setUnreadCountValue(int unreadCountValue) {
        this.unreadCount = unreadCountValue;
    }

    @Override
    public boolean isMutedValue() {
        return muted;
    }

    @Override
    public void setMutedValue(boolean mutedValue) {
        this.muted = mutedValue;
    }

    @Override
    public Boolean isPinnedFlag() {
        return pinned;
    }

    @Override
    public void setPinnedFlag(Boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean isArchivedValue() {
        return archived;
    }

    @Override
    public void setArchivedValue(boolean archivedValue) {
        this.archived = archivedValue;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public ChatMessageType getLastMessageType() {
        return lastMessage;
    }
}
