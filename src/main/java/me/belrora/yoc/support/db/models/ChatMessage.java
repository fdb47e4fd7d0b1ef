/*
 * Persists one chat message through greenDAO and exposes it as ChatMessageType. Static helpers
 * insert, replace, update and delete rows through the session's ChatMessageDao. The instance
 * update, delete and refresh, the conversation relation and the database lookup in resolveSender
 * need attach to have set a DaoSession. The owning conversation is a cached to-one relation keyed
 * by conversationId, and attachments are parsed lazily on first read. Equality and hashing use
 * only messageId.
 */
package me.belrora.yoc.support.db.models;

import java.util.Date;
import java.util.List;

import com.seldatra.mmn.message.model.mapper.ChatDataMapperKt;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;
import me.belrora.yoc.contact.core.ContactProvider;

public class ChatMessage implements ChatMessageType {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FILE = 2;

    public boolean starred = false;

    /**
     * Cache for getAttachments; null means not parsed yet, or that the last parse produced
     * nothing.
     */
    @org.jetbrains.annotations.Nullable
    private Document attachments = null;

    private String messageId;
    private Long sentAt;
    private String body;
    private String recipientEmail;
    private String senderEmail;
    private Integer state;
    private Boolean read;
    private String threadTag;
    private Boolean flagged;
    private String conversationId;
    private String conversationCacheKey;
    private ChatConversation conversation;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChatMessageDao chatMessageDao;

    public ChatMessage() {
    }

    public ChatMessage(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Full-row constructor; the conversation relation stays unresolved until getConversation loads
     * it by conversationId.
     */
    public ChatMessage(String messageId, Long sentAt, String body, String recipientEmail, String senderEmail, Integer state, Boolean read, String threadTag, Boolean flagged, String conversationId) {
        this.messageId = messageId;
        this.sentAt = sentAt;
        this.body = body;
        this.recipientEmail = recipientEmail;
        this.senderEmail = senderEmail;
        this.state = state;
        this.read = read;
        this.threadTag = threadTag;
        this.flagged = flagged;
        this.conversationId = conversationId;
    }

    /**
     * Call this before getConversation, update, delete or refresh; passing null clears both the
     * session and the DAO.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        chatMessageDao = daoSession != null ? daoSession.getChatMessageDao() : null;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getRecipientEmail() {
        return recipientEmail;
    }

    @Override
    public void setRecipientEmail(String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    @Override
    public String getSenderEmail() {
        return senderEmail;
    }

    @Override
    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    @Override
    public String getThreadTag() {
        return threadTag;
    }

    @Override
    public void setThreadTag(String threadTag) {
        this.threadTag = threadTag;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Boolean isRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public Long getSentAt() {
        return sentAt;
    }

    public void setSentAt(Long sentAt) {
        this.sentAt = sentAt;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Date getSentDate() {
        // sentAt must be set, because unboxing a null Long throws NullPointerException.
        return new Date(getSentAt());
    }

    @Override
    public void setSentDate(@org.jetbrains.annotations.NotNull Date finalValue) {
        setSentAt(finalValue.getTime());
    }

    /**
     * insertAll and insertList replace rows with existing keys inside one transaction, while
     * insert below performs a plain single-row insert.
     */
    public static void insertAll(DaoSession daoSession, ChatMessage ...messages) {
        daoSession.getChatMessageDao().insertOrReplaceInTx(messages);
    }

    public static void insertList(DaoSession daoSession, List<ChatMessage> messages) {
        daoSession.getChatMessageDao().insertOrReplaceInTx(messages);
    }

    public static void insert(DaoSession daoSession, ChatMessage message) {
        daoSession.getChatMessageDao().insert(message);
    }

    public static void remove(DaoSession daoSession, ChatMessage message) {
        daoSession.getChatMessageDao().delete(message);
    }

    public static void modify(DaoSession daoSession, ChatMessage message) {
        daoSession.getChatMessageDao().update(message);
    }

    public static de.greenrobot.dao.query.QueryBuilder<ChatMessage> queryAll(DaoSession daoSession) {
        return daoSession.getChatMessageDao().queryBuilder();
    }

    @org.jetbrains.annotations.Nullable
    public Document getAttachments() {
        // A null parse result is not cached, so a message without attachments is parsed again on
        // each call; daoSession is passed as it is and may be null.
        if (attachments == null) {
            attachments = ChatDataMapperKt.parseDocument(this, daoSession);
        }
        return attachments;
    }

    /**
     * Setting null makes the next getAttachments call parse again.
     */
    public void setAttachments(@org.jetbrains.annotations.Nullable Document doc) {
        attachments = doc;
    }

    /** To-one relationship, resolved on first access. */
    public ChatConversation getConversation() {
        // Uses the same caching as ChatConversation.getLastMessage. It reloads when the cache key
        // is null or is not the same String reference as conversationId, and throws DaoException
        // only when a load is needed while detached.
        String __key = this.conversationId;
        if (conversationCacheKey == null || conversationCacheKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            ChatConversationDao targetDao = daoSession.getChatConversationDao();
            ChatConversation conversationNew = targetDao.load(__key);
            synchronized (this) {
                conversation = conversationNew;
                conversationCacheKey = __key;
            }
        }
        return conversation;
    }

    /**
     * Keeps conversation, conversationId and the cache key in step under one lock. For a
     * conversation with a non-null key, the next getConversation returns it without loading.
     */
    public void setConversation(ChatConversation conversation) {
        synchronized (this) {
            this.conversation = conversation;
            conversationId = conversation == null ? null : conversation.getConversationKey();
            conversationCacheKey = conversationId;
        }
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (chatMessageDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chatMessageDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void delete() {
        if (chatMessageDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chatMessageDao.delete(this);
    }

    /** Entity must be attached to an entity context. */
    public void refresh() {
        if (chatMessageDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chatMessageDao.refresh(this);
    }

    /** Looks the contact up in the database first, then falls back to one built from the address. */
    public Contact resolveSender() {
        // A null or empty address throws an unchecked exception with no message instead of
        // producing a fallback contact.
        if (senderEmail == null || senderEmail.isEmpty()) {
            throw new RuntimeException();
        }
        Contact contact = null;
        // Without a session the database lookup is skipped, and the contact is built from the
        // address.
        if (daoSession != null) {
            contact = Contact.findContact(daoSession, senderEmail);
        }
        return contact == null ? ContactProvider.fromEmail(senderEmail) : contact;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ChatMessage) {
            // Calls equals on the other message's messageId, so that id must be non-null; a null
            // id on this side compares unequal.
            return ((ChatMessage) (other)).messageId.equals(messageId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Depends only on messageId, matching equals; a null messageId throws NullPointerException
        // here.
        return messageId.hashCode();
    }
}
