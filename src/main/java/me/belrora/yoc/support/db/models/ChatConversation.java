/*
 * Persists a chat conversation row through greenDAO and exposes it as ChatConversationType. Static
 * helpers run queries and batch writes against the session's ChatConversationDao. The instance
 * methods update, delete, refresh, getMessages and the database load in getLastMessage need attach
 * to have been called with a live DaoSession first. The last message is a cached to-one relation
 * keyed by lastMessageId. Participants are resolved from the comma-separated participantEmails
 * string: each address is looked up in the database first, and a contact is built from the address
 * otherwise. Equality and hashing use only conversationKey.
 */
package me.belrora.yoc.support.db.models;

import android.support.annotation.Nullable;

import com.seldatra.mmn.message.model.mapper.ChatConversationType;
import com.seldatra.mmn.message.model.mapper.ChatDataMapperKt;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;

import me.belrora.yoc.contact.core.ContactProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChatConversation implements ChatConversationType {

    public static int STATE_PENDING = -1;
    public static int STATE_FAILED = -2;

    /**
     * No constructor or setter here sets this; callers assign the public field directly, and
     * hasText reads it.
     */
    @Nullable
    public String text;

    @Override
    public ChatMessageType getLastMessageType() {
        // Delegates to getLastMessage, so this can hit the database and throws DaoException when
        // the entity is detached and the cached message does not match lastMessageId.
        return getLastMessage();
    }

    private Boolean archived;
    private String conversationKey;
    private String subject;
    private String summary;
    private Integer unreadCount;
    private Boolean muted;
    private String snippet;
    private Long createdAt;
    private Long updatedAt;
    private String participantEmails;
    private String ownerEmail;
    private Boolean pinned;
    private String lastMessageId;
    /**
     * lastMessage caches the loaded relation, and lastMessageKey records which lastMessageId it
     * was loaded for; getLastMessage compares the two to decide whether to reload.
     */
    private ChatMessage lastMessage;
    private String lastMessageKey;
    private List<Contact> contacts = null;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChatConversationDao chatConversationDao;

    public ChatConversation() {
    }

    public ChatConversation(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    /**
     * Full-row constructor; lastMessage and its cache key stay null, so the first getLastMessage
     * call loads the message by lastMessageId.
     */
    public ChatConversation(String conversationKey, String subject, String summary, Integer unreadCount, Boolean muted, String snippet, Long createdAt, Long updatedAt, String participantEmails, String ownerEmail, Boolean pinned, Boolean archived, String lastMessageId) {
        this.conversationKey = conversationKey;
        this.subject = subject;
        this.summary = summary;
        this.unreadCount = unreadCount;
        this.muted = muted;
        this.snippet = snippet;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.participantEmails = participantEmails;
        this.ownerEmail = ownerEmail;
        this.pinned = pinned;
        this.archived = archived;
        this.lastMessageId = lastMessageId;
    }

    /**
     * Returns a builder already capped at one row; callers add their own where clauses and finish
     * it.
     */
    public static de.greenrobot.dao.query.QueryBuilder<ChatConversation> queryFirst(DaoSession session) {
        de.greenrobot.dao.query.QueryBuilder<ChatConversation> qb = session.getChatConversationDao().queryBuilder();
        qb.limit(1);
        return qb;
    }

    /**
     * Matches conId against the conversation id property; greenDAO's unique() yields null when no
     * row matches, and the limit of 1 keeps it from ever seeing two rows.
     */
    public static ChatConversation findById(DaoSession session, String conId) {
        return queryFirst(session)
                .where(ChatConversationDao.Properties.conversationIdProperty.eq((Object) conId))
                .unique();
    }

    /**
     * Writes every given entity in a single transaction, replacing any row whose key already
     * exists.
     */
    public static void saveAll(DaoSession session, ChatConversation... pairs) {
        session.getChatConversationDao().insertOrReplaceInTx(pairs);
    }

    /**
     * Deletes all given entities inside one transaction.
     */
    public static void deleteAll(DaoSession session, ChatConversation... pairs) {
        session.getChatConversationDao().deleteInTx(pairs);
    }

    /**
     * Applies no filter on unread count; it only sorts all conversations descending by the
     * creation timestamp property, so the newest come first.
     */
    public static de.greenrobot.dao.query.QueryBuilder<ChatConversation> queryByUnread(DaoSession session) {
        de.greenrobot.dao.query.QueryBuilder<ChatConversation> qb = session.getChatConversationDao().queryBuilder();
        qb.orderDesc(ChatConversationDao.Properties.createTimestampProperty);
        return qb;
    }

    /**
     * Call this before the relation getters and before update, delete or refresh; passing null
     * detaches both the session and the DAO.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        chatConversationDao = daoSession != null ? daoSession.getChatConversationDao() : null;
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

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Boolean isMuted() {
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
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

    public Boolean isPinned() {
        return pinned;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    public Boolean isArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    /**
     * Reloads when nothing is cached or when lastMessageKey is not the same String reference as
     * lastMessageId, because the check uses != rather than equals. The DAO load runs outside the
     * lock, and only the two assignments are synchronized, so the message and its key always
     * change together.
     */
    public ChatMessage getLastMessage() {
        String __key = this.lastMessageId;
        if (lastMessageKey == null || lastMessageKey != __key) {
            // Throws only when a load is needed; a message that is already cached for the current
            // id is still returned after detaching.
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            ChatMessageDao targetDao = daoSession.getChatMessageDao();
            ChatMessage lastMessageNew = targetDao.load(__key);
            synchronized (this) {
                lastMessage = lastMessageNew;
                lastMessageKey = __key;
            }
        }
        return lastMessage;
    }

    /**
     * A ChatMessage is stored as it is. Any other type is converted only while attached; when
     * detached, the call is ignored and the current last message is kept.
     */
    public void setLastMessageType(@org.jetbrains.annotations.Nullable ChatMessageType lastMessage) {
        if (lastMessage instanceof ChatMessage) {
            setLastMessage((ChatMessage) lastMessage);
        } else if (daoSession != null) {
            setLastMessage(ChatDataMapperKt.toChatMessage(lastMessage, true));
        }
    }

    /**
     * Updates the object, lastMessageId and the cache key under one lock. For a message with a
     * non-null id, the next getLastMessage returns it without a database load; null clears all
     * three, so the next read goes back to the database.
     */
    public void setLastMessage(ChatMessage lastMessage) {
        synchronized (this) {
            this.lastMessage = lastMessage;
            lastMessageId = lastMessage == null ? null : lastMessage.getMessageId();
            lastMessageKey = lastMessageId;
        }
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (chatConversationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chatConversationDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void delete() {
        if (chatConversationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chatConversationDao.delete(this);
    }

    /** Entity must be attached to an entity context. */
    public void refresh() {
        if (chatConversationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chatConversationDao.refresh(this);
    }

    /**
     * Uses the attached session, so a detached entity still returns contacts, built only from the
     * addresses.
     */
    public List<Contact> getContacts() {
        return resolveContacts(daoSession);
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * participantEmails must be non-null. It is split on commas with no trimming, and the
     * LinkedHashSet keeps first-seen order while dropping contacts that Contact.equals treats as
     * equal. For example, "a,b,a" yields two contacts, a then b, when the two lookups for a
     * compare equal.
     */
    public List<Contact> resolveContacts(DaoSession daoSession) {
        String[] emails = participantEmails.split(",");
        Set<Contact> contactSet = new LinkedHashSet<>();
        for (String email : emails) {
            Contact contact = null;
            if (daoSession != null) {
                contact = Contact.findContact(daoSession, email);
            }
            if (contact == null) {
                contact = ContactProvider.fromEmail(email);
            }
            contactSet.add(contact);
        }
        return new ArrayList<>(contactSet);
    }

    /**
     * Needs an attached session, since a null daoSession throws NullPointerException here; returns
     * this conversation's messages oldest first by timestamp.
     */
    public List<ChatMessage> getMessages() {
        return daoSession.getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.conversationId.eq((Object) getConversationKey()))
                .orderAsc(ChatMessageDao.Properties.timestamp)
                .list();
    }

    public boolean hasText() {
        return text != null && text.length() > 0;
    }

    @Override
    public int getUnreadCountValue() {
        // Maps a null unreadCount to 0, so the interface always gets a plain int.
        return getUnreadCount() == null ? 0 : getUnreadCount();
    }

    @Override
    public void setUnreadCountValue(int unreadCountValue) {
        setUnreadCount(unreadCountValue);
    }

    @Override
    public boolean isMutedValue() {
        // Unboxes muted, so a null value throws NullPointerException here.
        return isMuted();
    }

    @Override
    public void setMutedValue(boolean mutedValue) {
        setMuted(mutedValue);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Date getCreatedDate() {
        // createdAt must be set, because unboxing a null Long throws NullPointerException;
        // getUpdatedDate has the same requirement for updatedAt.
        return new Date(getCreatedAt());
    }

    @Override
    public void setCreatedDate(@org.jetbrains.annotations.NotNull Date finalValue) {
        setCreatedAt(finalValue.getTime());
    }

    @org.jetbrains.annotations.NotNull
    public Date getUpdatedDate() {
        return new Date(getUpdatedAt());
    }

    public void setUpdatedDate(@org.jetbrains.annotations.NotNull Date finalValue) {
        setUpdatedAt(finalValue.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChatConversation) {
            // Compares keys only and calls equals on the other object's key, so that key must be
            // non-null; a null key on this side simply compares unequal.
            return ((ChatConversation) obj).conversationKey.equals(conversationKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on conversationKey; a null key throws
        // NullPointerException here.
        return conversationKey.hashCode();
    }

    @Override
    public Boolean isPinnedFlag() {
        return isPinned();
    }

    @Override
    public void setPinnedFlag(Boolean isPinned) {
        setPinned(isPinned);
    }

    @Override
    public boolean isArchivedValue() {
        // Unboxes archived, so a null value throws NullPointerException like isMutedValue.
        return isArchived();
    }

    @Override
    public void setArchivedValue(boolean archivedValue) {
        setArchived(archivedValue);
    }
}
