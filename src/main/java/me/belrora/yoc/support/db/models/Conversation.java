package me.belrora.yoc.support.db.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.support.util.CollectionUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Conversation entity keyed by a numeric conversationId. Most derived getters go through
 * getLastMessage, so they need an attached session and a last message that resolves to an object.
 */
public class Conversation {

    private transient DaoSession daoSession;
    private transient ConversationDao conversationDao;
    private MutableValue<Boolean> unreadSignal = new MutableValue<>();
    private Message messageRef;
    private String messageKey;

    private Long conversationId;
    private Boolean archived;
    private String topic;
    private Long lastSentAt;
    private Boolean muted;
    private String label;
    private String lastMessageId;
    private List<Contact> contacts = new ArrayList<>();
    private List<String> senders = new ArrayList<>();

    /**
     * Replays the latest message to each new subscriber. The observe methods below emit nothing
     * until notifyChanged has run at least once.
     */
    private final BehaviorSubject<Message> messageChanges = BehaviorSubject.create();

    public Conversation() {
    }

    public Conversation(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Conversation(Long conversationId, Boolean archived, String topic, Long lastSentAt, Boolean muted, String label, String lastMessageId) {
        this.conversationId = conversationId;
        this.archived = archived;
        this.topic = topic;
        this.lastSentAt = lastSentAt;
        this.muted = muted;
        this.label = label;
        this.lastMessageId = lastMessageId;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        conversationDao = daoSession != null ? daoSession.getConversationDao() : null;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Boolean isArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Long getLastSentAt() {
        return lastSentAt;
    }

    public void setLastSentAt(Long lastSentAt) {
        this.lastSentAt = lastSentAt;
    }

    public Boolean isMuted() {
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    /** To-one relationship, resolved on first access. */
    public Message getLastMessage() {
        String __key = this.lastMessageId;
        if (messageKey == null || messageKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            Message messageNew = targetDao.load(__key);
            synchronized (this) {
                messageRef = messageNew;
                messageKey = __key;
            }
        }
        return messageRef;
    }

    public void setLastMessage(Message lastMessage) {
        synchronized (this) {
            this.messageRef = lastMessage;
            lastMessageId = lastMessage == null ? null : lastMessage.getKey();
            messageKey = lastMessageId;
        }
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (conversationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        conversationDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void delete() {
        if (conversationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        conversationDao.delete(this);
    }

    /** Entity must be attached to an entity context. */
    public void refresh() {
        if (conversationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        conversationDao.refresh(this);
    }

    /**
     * The id must be non-null. A Conversation built by fromMessage has no id until one is
     * assigned.
     */
    @Override
    public int hashCode() {
        return getConversationId().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        Long otherId = ((Conversation) other).getConversationId();
        return getConversationId() == null ? otherId == null : getConversationId().equals(otherId);
    }

    /**
     * Unlike load, this goes through queryLatest, so it carries the Message link and ordering
     * set up there.
     */
    public static Conversation findById(DaoSession session, long conversationId) {
        return queryLatest(session)
                .where(ConversationDao.Properties.id.eq(conversationId))
                .unique();
    }

    public static Conversation load(DaoSession session, long conversationId) {
        return session.getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.id.eq(conversationId))
                .unique();
    }

    /**
     * conversationId is left null, so hashCode throws until it is set. lastSentAt comes from the
     * message's sent date, the topic from its extracted subject, and muted starts as false.
     */
    public static Conversation fromMessage(Message message) {
        Conversation conversation = new Conversation();
        conversation.setTopic(message.getExtractedSubject());
        conversation.setLastMessage(message);
        conversation.setLastSentAt(message.getSentDate());
        conversation.setMuted(false);
        conversation.setLabel(message.getSourceId());
        return conversation;
    }

    public static Conversation newWithMessageAndSave(DaoSession session, Message message) {
        Conversation conversation = fromMessage(message);
        session.getConversationDao().insert(conversation);
        return conversation;
    }

    public static de.greenrobot.dao.query.QueryBuilder<Conversation> queryByDate(DaoSession session) {
        de.greenrobot.dao.query.QueryBuilder<Conversation> qb = session.getConversationDao().queryBuilder();
        qb.join(ConversationDao.Properties.latestMessageId, Message.class);
        // The raw ordering names the alias J1, so it depends on the Message target added on the
        // line before being the first one in this builder.
        qb.orderRaw("J1.SENT_DATE DESC");
        return qb;
    }

    public static de.greenrobot.dao.query.QueryBuilder<Conversation> queryLatest(DaoSession session) {
        de.greenrobot.dao.query.QueryBuilder<Conversation> qb = session.getConversationDao().queryBuilder();
        qb.join(ConversationDao.Properties.latestMessageId, Message.class);
        qb.orderRaw("J1.SENT_DATE DESC");
        qb.limit(1);
        return qb;

    }

    public static void insert(DaoSession session, Conversation conversation) {
        session.getConversationDao().insert(conversation);
    }

    public static void updateAll(DaoSession session, Conversation ...conversations) {
        session.getConversationDao().updateInTx(conversations);
    }

    public static void deleteAll(DaoSession session, Conversation ...conversations) {
        session.getConversationDao().deleteInTx(conversations);
    }

    public String getSubject() {
        return getLastMessage().getSubject();
    }

    /**
     * Falls back to the current clock time when the last message has no sent date, so in that case
     * the value changes between calls.
     */
    public long getLastSentTimestamp() {
        return getLastMessage().getSentDate() != null
            ? getLastMessage().getSentDate()
            : System.currentTimeMillis();
    }

    public boolean lastMessageHasAttachments() {
        return getLastMessage().hasAttachments();
    }

    public String getFirstParticipant() {
        return getLastMessage().getSender().getName();
    }

    public String getSnippet() {
        return getLastMessage().getExtractedSubject();
    }

    public String getBodyPreview() {
        return getLastMessage().getMessageId();
    }

    /**
     * Needs an attached session. The subscribers below dereference each emitted message, so call
     * this only once the last message resolves to an object.
     */
    public void notifyChanged() {
        messageChanges.onNext(getLastMessage());
    }

    public Observable<Boolean> observeLastMessageRead() {
        return messageChanges.flatMap(new Func1<Message, Observable<Boolean>>() {
            @Override public Observable<Boolean> call(Message message) {
                return message.observeSeen();
            }
        });
    }

    /**
     * Uses the same check as lastMessageHasAttachments.
     */
    public Observable<Boolean> observeLastMessageHasAttachments() {
        return messageChanges.map(new Func1<Message, Boolean>() {
            @Override public Boolean call(Message message) {
                return message.hasAttachments();
            }
        });
    }

    public boolean hasUnread() {
        // A conversation with no id reports false without building a query.
        if (getConversationId() == null) {
            return false;
        }
        de.greenrobot.dao.query.QueryBuilder<Message> qb = Message.queryBuilder(daoSession);
        qb.where(qb.and(
                MessageDao.Properties.conversationId.eq(getConversationId()),
                MessageDao.Properties.seen.eq(false)
        ));
        return qb.count() > 0;
    }

    public Observable<Boolean> observeUnread() {
        return messageChanges

                // Observe the last message's status
                .flatMap(new Func1<Message, Observable<Integer>>() {
                    @Override public Observable<Integer> call(Message message) {
                        return message.observeStatus();
                    }
                })

                        // Map status into state
                .map(new Func1<Integer, Boolean>() {
                    @Override public Boolean call(Integer status) {
                        // Unboxes the status, so a null status throws. A status of 1 maps to true,
                        // and every other value maps to false.
                        return status == 1;
                    }
                });
    }

    /**
     * When detached, this falls back to the muted field, with null counting as false.
     */
    public boolean hasAnyMessage() {
        if (daoSession != null) {
            return countMessages() != 0;
        } else {
            return muted != null && muted;
        }
    }

    public long countMessages() {
        // Detached instances report 0 instead of throwing.
        if (daoSession == null) {
            return 0;
        }
        return Message.queryBuilder(daoSession)
                .where(
                        MessageDao.Properties.seen.eq(false),
                        MessageDao.Properties.conversationId.eq(getConversationId())
                )
                .count();
    }

    public Observable<Boolean> observeUnreadFlag() {
        // Reseeds the signal from muted on each call, so every new subscription starts from the
        // field's current value. markRead clears both the field and the signal.
        unreadSignal.storeValue(muted);
        return unreadSignal.observe();
    }

    public void markRead() {
        setMuted(false);
        unreadSignal.storeValue(false);
    }

    public boolean isArchivedTrue() {
        return isArchived() != null && isArchived();
    }

    public List<Message> getMessages() {
        // Requires an attached session; daoSession is used without a check.
        de.greenrobot.dao.query.QueryBuilder<Message> qb = daoSession.getMessageDao().queryBuilder();
        qb.where(MessageDao.Properties.tag.notEq(3),
                MessageDao.Properties.conversationId.eq(getConversationId()));
        qb.orderAsc(MessageDao.Properties.sentDate);
        return qb.list();
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<String> getSenderEmails() {
        return senders;
    }

    public void loadContacts(DaoSession session) {
        // A null id returns early and leaves the previous contacts and senders untouched.
        if (getConversationId() == null) {
            return;
        }
        de.greenrobot.dao.query.QueryBuilder qb = Contact.queryAllSorted(session);
        qb.join(
                qb.join(ContactDao.Properties.email, MessageContact.class, MessageContactDao.Properties.contactEmail),
                MessageContactDao.Properties.messageId, Message.class, MessageDao.Properties.messageId
        ).where(
                MessageDao.Properties.conversationId.eq(getConversationId())
        );
        contacts = CollectionUtils.distinctKeepOrder(qb.list());
        Cursor cursor = session.getDatabase().rawQuery("SELECT SENDER_EMAIL FROM MESSAGE "
                + "WHERE CONVERSATION_ID='" + getConversationId() + "' AND TAG!=3 ORDER BY SENT_DATE DESC", null);
        List<String> tmpSenders = new ArrayList<>();
        // An empty result skips the loop and leaves tmpSenders empty. Rows arrive newest first
        // because of the ORDER BY.
        if (cursor.moveToFirst()) {
            do {
                tmpSenders.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        senders = CollectionUtils.distinctKeepOrder(tmpSenders);
    }
}
