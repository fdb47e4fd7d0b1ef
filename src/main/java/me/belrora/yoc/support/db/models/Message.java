/*
 * Represents one stored mail message as a greenDAO entity. It holds plain column values, lazily
 * loaded to-one links to a quoted message, a conversation and a sender contact, and a to-many
 * attachment list keyed by messageId. Relation loading and instance update, save and delete2 need
 * a session from attach first; a detached message throws DaoException where a query or write is
 * needed. Body text lives in files under the current account's message body directory, and the row
 * stores only the file name. Read and state values reach observers through two MutableValue
 * streams, which are fed only when publishRead, observeStatus, observeSecondPriority or
 * refreshPriority is called. MessageBuilder assembles a message with its contacts and attachments,
 * and saveRelations writes those.
 */
package me.belrora.yoc.support.db.models;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.FileUtils;

import rx.Observable;
import rx.functions.Func1;

/**
 * Relation caches and the attachments list are written under this object's lock. Plain column
 * fields and their setters are not synchronized.
 */
public class Message {
    public static final String WINMAIL_DAT_NAME = "winmail.dat";

    /**
     * These values are compared against state, not tag, by the priority checks and streams below.
     */
    public static final int PRIORITY_1 = 1;
    public static final int PRIORITY_2 = 2;
    public static final int PRIORITY_3 = 3;

    /**
     * Only STATUS_3 is read in this class, by isSent, and it is compared with tag rather than
     * state.
     */
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;

    /**
     * Receives isRead() from publishRead.
     */
    private final MutableValue<Boolean> readSubject = new MutableValue<>();
    /**
     * Carries state values, not type values; observeStatus and refreshPriority feed it.
     */
    private final MutableValue<Integer> statusSubject = new MutableValue<>();

    /**
     * Starts empty, so getMessageContacts is non-null for messages made by the public
     * constructors. A built message takes the builder's list instead.
     */
    private List<MessageContact> messageContacts = new ArrayList<>();
    /**
     * Keeps the first getAttachments result for this object's lifetime. clearAttachments resets
     * attachments but not this cache, so getAttachmentList keeps returning the earlier list.
     */
    private List<Attachment> cachedAttachments = null;

    private String messageId;
    private String uid;
    private Integer type;
    private String folder;
    private Long size;
    private Integer state;
    private String subject;
    private String extractedSubject;
    private String snippet;
    private String messageHtmlBodyPath;
    private String messagePlainBodyPath;
    private Integer tag;
    private Boolean hasAttachments;
    private String senderNames;
    private String errorMessage;
    private String sourceId;
    private Long sentDate;
    private Boolean seen;
    private Boolean isAppSent;
    private Boolean messageHtmlBodyProcessed;
    private String quotedMessageId;
    private Long conversationId;
    private String senderEmail;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao messageDao;

    /**
     * Each cached relation is paired with the key it was loaded for, and its getter reloads when
     * that key no longer matches the foreign key column.
     */
    private Message referencedMessage;
    private String referencedKey;
    private Conversation conversation;
    private Long conversationKey;
    private Contact sender;
    private String senderKey;
    /**
     * Null means not loaded yet. getAttachments fills it, and clearAttachments sets it back to
     * null.
     */
    private List<Attachment> attachments;

    /**
     * Leaves every column null and the message detached until attach is called.
     */
    public Message() {
    }

    public Message(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Sets every persisted column but leaves the relation caches empty and the message detached.
     * The first relation getter queries once attach has supplied a session.
     */
    public Message(String messageId, String uid, Integer type, String folder, Long size, Integer state, String subject,
                    String extractedSubject, String snippet, String messageHtmlBodyPath, String messagePlainBodyPath, Integer tag, Boolean hasAttachments,
                    String senderNames, String errorMessage,
                    String sourceId, Long sentDate, Boolean seen, Boolean isAppSent, Boolean messageHtmlBodyProcessed, String quotedMessageId,
                    Long conversationId, String senderEmail) {
        this.messageId = messageId;
        this.uid = uid;
        this.type = type;
        this.folder = folder;
        this.size = size;
        this.state = state;
        this.subject = subject;
        this.extractedSubject = extractedSubject;
        this.snippet = snippet;
        this.messageHtmlBodyPath = messageHtmlBodyPath;
        this.messagePlainBodyPath = messagePlainBodyPath;
        this.tag = tag;
        this.hasAttachments = hasAttachments;
        this.senderNames = senderNames;
        this.errorMessage = errorMessage;
        this.sourceId = sourceId;
        this.sentDate = sentDate;
        this.seen = seen;
        this.isAppSent = isAppSent;
        this.messageHtmlBodyProcessed = messageHtmlBodyProcessed;
        this.quotedMessageId = quotedMessageId;
        this.conversationId = conversationId;
        this.senderEmail = senderEmail;
    }

    /**
     * The session and the message DAO are set together. Passing null detaches the message again:
     * update, save and delete2 then throw DaoException, relation getters throw whenever they need
     * to query, and readHtmlBody and readPlainBody return null.
     */
    public void attach(DaoSession session) {
        daoSession = session;
        messageDao = session != null ? session.getMessageDao() : null;
    }

    /**
     * Same value as getMessageId. It is the key used by equals, hashCode, the attachment lookup
     * and the contact queries.
     */
    public String getKey() {
        return messageId;
    }

    public void setKey(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExtractedSubject() {
        return extractedSubject;
    }

    public void setExtractedSubject(String extractedSubject) {
        this.extractedSubject = extractedSubject;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getMessageHtmlBodyPath() {
        return messageHtmlBodyPath;
    }

    public void setMessageHtmlBodyPath(String messageHtmlBodyPath) {
        this.messageHtmlBodyPath = messageHtmlBodyPath;
    }

    public String getMessagePlainBodyPath() {
        return messagePlainBodyPath;
    }

    public void setMessagePlainBodyPath(String messagePlainBodyPath) {
        this.messagePlainBodyPath = messagePlainBodyPath;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public Boolean getHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(Boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public String getSenderNames() {
        return senderNames;
    }

    public void setSenderNames(String senderNames) {
        this.senderNames = senderNames;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public Long getSentDate() {
        return sentDate;
    }

    public void setSentDate(Long sentDate) {
        this.sentDate = sentDate;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public Boolean getIsAppSent() {
        return isAppSent;
    }

    public void setIsAppSent(Boolean isAppSent) {
        this.isAppSent = isAppSent;
    }

    public Boolean getMessageHtmlBodyProcessed() {
        return messageHtmlBodyProcessed;
    }

    public void setMessageHtmlBodyProcessed(Boolean messageHtmlBodyProcessed) {
        this.messageHtmlBodyProcessed = messageHtmlBodyProcessed;
    }

    public String getQuotedMessageId() {
        return quotedMessageId;
    }

    public void setQuotedMessageId(String quotedMessageId) {
        this.quotedMessageId = quotedMessageId;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    /** To-one relationship, resolved on first access. */
    public Message getReferencedMessage() {
        final String typeId = quotedMessageId;

        // The cached message is reused only while referencedKey is the very same String object as
        // quotedMessageId, as stored by setQuotedMessage or by a previous load here. Otherwise the
        // message is loaded again.
        if (referencedKey == null || referencedKey != typeId) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            // The load runs outside the lock. Only the store of result and key is synchronized, so
            // the two always change together.
            final Message target = daoSession.getMessageDao().load(typeId);

            synchronized (this) {
                referencedMessage = target;
                referencedKey = typeId;
            }
        }
        return referencedMessage;
    }

    /**
     * Sets a to-one relationship
     */
    public void setQuotedMessage(Message message) {
        synchronized (this) {
            referencedMessage = message;
            // Sets the foreign key and the cache key to the same value, so the next
            // getReferencedMessage returns this object without a query.
            quotedMessageId = message == null ? null : message.getKey();
            referencedKey = quotedMessageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Conversation getConversation() {
        final Long typeId = conversationId;

        // Long keys are compared with equals. A null conversationId never matches, so it queries on
        // every call.
        if (conversationKey == null || !conversationKey.equals(typeId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            // The result and its key are stored together, so a later call with an equal
            // conversationId returns the cached conversation without a query.
            final Conversation target = daoSession.getConversationDao().load(typeId);

            synchronized (this) {
                conversation = target;
                conversationKey = typeId;
            }
        }
        return conversation;
    }

    /**
     * Sets a to-one relationship
     */
    public void setConversation(Conversation conversation) {
        synchronized (this) {
            this.conversation = conversation;
            // A null conversation clears conversationId, and conversationKey is cleared with it.
            conversationId = conversation == null ? null : conversation.getConversationId();
            conversationKey = conversationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Contact getSender() {
        final String typeId = senderEmail;

        // As in getReferencedMessage, the cached sender is reused only while senderKey is the same
        // String object as senderEmail.
        if (senderKey == null || senderKey != typeId) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            final Contact target = daoSession.getContactDao().load(typeId);

            synchronized (this) {
                sender = target;
                senderKey = typeId;
            }
        }
        return sender;
    }

    /**
     * Sets a to-one relationship
     */
    public void setSender(Contact sender) {
        synchronized (this) {
            this.sender = sender;
            // The contact's email is the foreign key stored in senderEmail.
            senderEmail = sender == null ? null : sender.getEmail();
            senderKey = senderEmail;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attachment> getAttachments() {
        // Queries when the list was never loaded or was reset by clearAttachments. A list set by
        // the builder is returned without a query.
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            // Attachments are read through the attachment DAO and are keyed by this message's
            // messageId.
            List<Attachment> documentList = daoSession.getAttachmentDao().queryByMessageKey(messageId);
            // The query runs outside the lock, so two threads can both query. The second check
            // keeps whichever list was stored first, and both callers return that one.
            synchronized (this) {
                if (attachments == null) {
                    attachments = documentList;
                }
            }
        }
        return attachments;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh
     * result.
     */
    public synchronized void clearAttachments() {
        attachments = null;
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        // Requires attach. It writes the current column values through the message DAO.
        if (messageDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void save() {
        // Runs the same messageDao.update as update. The static save methods use insertOrReplace
        // instead.
        if (messageDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void delete2() {
        if (messageDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes through the DAO only. Unlike the static delete, it fires no
        // MessagesDeletedEvent.
        messageDao.delete(this);
    }

    /**
     * Only the fields listed here are copied. messageHtmlBodyPath, messagePlainBodyPath, isAppSent and
     * messageHtmlBodyProcessed stay null on a built message.
     */
    private Message(MessageBuilder messageBuilder) {
        messageId = messageBuilder.messageId;
        uid = messageBuilder.uid;
        type = messageBuilder.type;
        folder = messageBuilder.folder;
        size = messageBuilder.size;
        state = messageBuilder.state;
        subject = messageBuilder.subject;
        extractedSubject = messageBuilder.extractedSubject;
        snippet = messageBuilder.snippet;
        tag = messageBuilder.tag;
        hasAttachments = messageBuilder.hasAttachments;
        senderNames = messageBuilder.senderNames;
        errorMessage = messageBuilder.errorMessage;
        sourceId = messageBuilder.sourceId;
        sentDate = messageBuilder.sentDate;
        seen = messageBuilder.seen;
        quotedMessageId = messageBuilder.quotedMessageId;
        conversationId = messageBuilder.conversationId;
        senderEmail = messageBuilder.senderEmail;
        // The built message shares the builder's lists rather than copies, so later addContact
        // calls on the builder also show up in this message's contacts.
        messageContacts = messageBuilder.messageContacts;
        // A non-null list here means getAttachments returns it directly and never queries for this
        // message.
        attachments = messageBuilder.attachments;
    }

    /**
     * Contacts already stored with the same message, email and role are skipped. Each attachment is
     * relabelled with this message's messageId before the bulk update, so it points back here.
     */
    public static void saveRelations(DaoSession daoSession, Message message3) {
        // Contacts are saved before attachments, both through the session passed in rather than
        // the message's own.
        if (CollectionUtils.isNotEmpty(message3.getMessageContacts())) {
            MessageContact.saveAll(daoSession, message3.getMessageContacts().toArray(new MessageContact[message3.getMessageContacts().size()]));
        }
        // getAttachmentList falls back to a query when attachments is null. That query throws
        // DaoException if the message is detached.
        if (CollectionUtils.isNotEmpty(message3.getAttachmentList())) {
            for (Attachment message2 : message3.getAttachmentList()) {
                message2.setLabel(message3.getKey());
            }
            Attachment.updateEntities(daoSession, message3.getAttachmentList().toArray(new Attachment[message3.getAttachmentList().size()]));
        }
    }

    public static boolean save(DaoSession sessionFactory, Message message) {
        // Inserts or replaces on the messageId primary key. It returns true only when the value
        // insertOrReplace gives back is above zero.
        return sessionFactory.getMessageDao().insertOrReplace(message) > 0;
    }

    /**
     * queryFirst caps the query at one row, so unique returns that row, or null when no message
     * has this id.
     */
    public static Message findById(DaoSession sessionFactory, String messageId) {
        // Matches on the messageId column, which is the primary key.
        return queryFirst(sessionFactory).where(MessageDao.Properties.messageId.eq((Object) messageId)).unique();
    }

    public static void save(DaoSession sessionFactory, Message... messages) {
        // Writes all given messages in one transaction, replacing rows with the same messageId.
        sessionFactory.getMessageDao().insertOrReplaceInTx(messages);
    }

    public static void delete(DaoSession sessionFactory, Message... messages) {
        // The event fires only after deleteInTx returns. It carries the same messages, wrapped as
        // a fixed-size list view of the array.
        sessionFactory.getMessageDao().deleteInTx(messages);
        Events.instance.fireEvent((new Events.MessagesDeletedEvent(Arrays.asList(messages))));
    }

    public static QueryBuilder<Message> queryFirst(DaoSession sessionFactory) {
        // Callers add their where clauses afterwards, and the limit of one row stays in place.
        QueryBuilder<Message> queryBuilder = sessionFactory.getMessageDao().queryBuilder();
        queryBuilder.limit(1);
        return queryBuilder;
    }

    public static QueryBuilder<Message> queryWithSender(DaoSession sessionFactory) {
        QueryBuilder<Message> queryBuilder = sessionFactory.getMessageDao().queryBuilder();
        // Joins each message to the Contact matched through senderEmail and sorts by sentDate,
        // newest first.
        queryBuilder.join(MessageDao.Properties.senderEmail, Contact.class);
        queryBuilder.orderDesc(MessageDao.Properties.sentDate);
        return queryBuilder;
    }

    public static QueryBuilder<Message> queryBuilder(DaoSession sessionFactory) {
        return sessionFactory.getMessageDao().queryBuilder();
    }

    public void publishRead() {
        // Observers of observeSeen receive a value only when this is called, because setSeen alone
        // pushes nothing. A null seen is published as false.
        readSubject.storeValue(this.isRead());
    }

    public boolean hasAttachments() {
        // A null hasAttachments counts as false.
        return this.hasAttachments == null ? false : this.hasAttachments;
    }

    public Observable<Boolean> observeSeen() {
        // Hands out the stream fed by publishRead.
        return readSubject.observe();
    }

    public String readHtmlBody() {
        // Returns null when the message is detached or no HTML body file name is recorded.
        // Otherwise it reads that file from the current account's message body directory.
        if (daoSession == null || getMessageHtmlBodyPath() == null) {
            return null;
        }
        return FileUtils.INSTANCE.readFromFile(new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getMessageHtmlBodyPath()));
    }

    public void saveHtmlBody(String value) {
        // With a recorded name, the old file is deleted and the value is written fresh. The body
        // is therefore replaced rather than extended, and the row is not touched.
        if (getMessageHtmlBodyPath() != null) {
            new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getMessageHtmlBodyPath()).delete();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getMessageHtmlBodyPath()));
        } else {
            // Without a name, a random UUID becomes the file name. The name is set on the message
            // and save persists it, and save throws DaoException when detached, after the file has
            // already been written.
            String filename = UUID.randomUUID().toString();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), filename));
            setMessageHtmlBodyPath(filename);
            save();
        }
    }

    public String readPlainBody() {
        if (daoSession == null || getMessagePlainBodyPath() == null) {
            return null;
        }
        return FileUtils.INSTANCE.readFromFile(new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getMessagePlainBodyPath()));
    }

    /**
     * Follows the same steps as saveHtmlBody for the plain-text body file, including the save that
     * only happens when a new file name is created.
     */
    public void savePlainBody(String value) {
        if (getMessagePlainBodyPath() != null) {
            new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getMessagePlainBodyPath()).delete();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getMessagePlainBodyPath()));
        } else {
            String filename = UUID.randomUUID().toString();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), filename));
            setMessagePlainBodyPath(filename);
            save();
        }
    }

    public boolean hasBody() {
        // True when either body file name is recorded. Whether the file exists is not checked.
        return getMessagePlainBodyPath() != null || getMessageHtmlBodyPath() != null;
    }

    public Observable<Integer> observeStatus() {
        // Every call re-stores the current state before handing out the stream.
        statusSubject.storeValue(getState());
        return statusSubject.observe();
    }

    public Observable<Boolean> observeHighPriority() {
        // Maps the shared status stream directly, without storing the current state first, unlike
        // observeSecondPriority, which goes through observeStatus.
        return statusSubject.observe().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer state) {
                // A null state throws NullPointerException on unboxing here.
                return state == PRIORITY_1;
            }
        });
    }

    public boolean isHighPriority() {
        // Compares after unboxing getState(), so a null state throws NullPointerException here.
        // isSecondPriority and isThirdPriority return false for null instead.
        return getState() == PRIORITY_1;
    }

    public void refreshPriority() {
        // Pushes the current state to every observer of the status streams. setState pushes
        // nothing by itself, so call this after changing state to notify them.
        statusSubject.storeValue(getState());
    }

    public List<Contact> getDistinctCcContacts() {
        // Runs the same CC query as getCcContacts, but the LinkedHashSet keeps each contact once,
        // in first-seen order, according to Contact's equals. Example: rows ordered A, B, A give
        // [A, B].
        List<Contact> contacts = new ArrayList<>();

        List<MessageContact> messageContacts = MessageContact.queryWithJoins(daoSession)
                .where(MessageContactDao.Properties.messageId.eq((Object) getKey()),
                        MessageContactDao.Properties.type.eq(MessageContact.ROLE_CC))
                .orderAsc(MessageContactDao.Properties.order)
                .list();

        final Set<Contact> resultSet = new LinkedHashSet<>();
        for (MessageContact messageContact : messageContacts) {
            Contact contact = messageContact.getContact();

            resultSet.add(contact);
        }
        contacts.addAll(resultSet);

        return contacts;
    }

    public List<Contact> getFromContacts() {
        // Returns the contacts whose link row has role ROLE_FROM, in ascending order column, with
        // repeats kept.
        List<MessageContact> messageContactList = MessageContact.queryWithJoins(daoSession)
                .where(MessageContactDao.Properties.messageId.eq((Object) getKey()), MessageContactDao.Properties.type.eq(MessageContact.ROLE_FROM))
                .orderAsc(MessageContactDao.Properties.order).list();
        List<Contact> contacts = new ArrayList<>();
        for (MessageContact messageContact : messageContactList) {
            contacts.add(messageContact.getContact());
        }
        return contacts;
    }

    public List<Contact> getToContacts() {
        // Same query shape as getFromContacts, filtered to ROLE_TO.
        List<MessageContact> messageContactList = MessageContact.queryWithJoins(daoSession)
                .where(MessageContactDao.Properties.messageId.eq((Object) getKey()), MessageContactDao.Properties.type.eq(MessageContact.ROLE_TO))
                .orderAsc(MessageContactDao.Properties.order).list();
        List<Contact> contacts = new ArrayList<>();
        for (MessageContact messageContact : messageContactList) {
            contacts.add(messageContact.getContact());
        }
        return contacts;
    }

    public List<Contact> getCcContacts() {
        // Same query shape as getFromContacts, filtered to ROLE_CC. Unlike getDistinctCcContacts,
        // repeats are kept.
        List<MessageContact> messageContactList = MessageContact.queryWithJoins(daoSession)
                .where(MessageContactDao.Properties.messageId.eq((Object) getKey()), MessageContactDao.Properties.type.eq(MessageContact.ROLE_CC))
                .orderAsc(MessageContactDao.Properties.order).list();
        List<Contact> contacts = new ArrayList<>();
        for (MessageContact messageContact : messageContactList) {
            contacts.add(messageContact.getContact());
        }
        return contacts;
    }

    public List<Contact> getAllContacts() {
        // Gives the From contacts followed by the To contacts. CC contacts are left out, and a
        // contact in both roles appears twice.
        List<Contact> contacts = new ArrayList<>();
        contacts.addAll(getFromContacts());
        contacts.addAll(getToContacts());
        return contacts;
    }

    /**
     * Together with getUnflaggedAttachments this splits getAttachmentList into two disjoint lists.
     */
    public List<Attachment> getFlaggedAttachments() {
        List<Attachment> flagged = new ArrayList<>();
        // The filter reads getAttachmentList, so it sees the first loaded list even after
        // clearAttachments.
        for (Attachment message2 : getAttachmentList()) {
            if (message2.isFlagged()) {
                flagged.add(message2);
            }
        }

        return flagged;
    }

    public List<Attachment> getUnflaggedAttachments() {
        List<Attachment> unflagged = new ArrayList<>();
        for (Attachment message2 : getAttachmentList()) {
            if (!message2.isFlagged()) {
                unflagged.add(message2);
            }
        }

        return unflagged;
    }

    public List<Attachment> getAttachmentList() {
        // Every attachment helper in this class goes through here, so they all work on the same
        // first loaded list.
        if (cachedAttachments == null) {
            cachedAttachments = getAttachments();
        }
        return cachedAttachments;
    }

    public Observable<Boolean> observeSecondPriority() {
        // Because this goes through observeStatus, each call also re-stores the current state.
        // Example: state 2 maps to true, while 1 or null maps to false.
        return observeStatus().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer state) {
                return state != null && state == PRIORITY_2;
            }
        });
    }

    public boolean isSecondPriority() {
        // Null-safe: a null state gives false before any unboxing.
        return getState() != null && getState() == PRIORITY_2;
    }

    public boolean isThirdPriority() {
        return getState() != null && getState() == PRIORITY_3;
    }

    public List<MessageContact> getMessageContacts() {
        return messageContacts;
    }

    public boolean isRead() {
        // A null seen counts as unread.
        return getSeen() != null && getSeen();
    }

    public boolean isSent() {
        // True only when tag equals STATUS_3. A null tag gives false.
        return getTag() != null && getTag() == STATUS_3;
    }

    // A null tag counts as tag 0
    private List<Attachment> getAttachmentsByTag(int tag) {
        List<Attachment> documentIds = new ArrayList<>();
        // Example: attachments tagged null, 0, 1 and 0 give three entries for tag 0 and one for
        // tag 1.
        for (Attachment message2 : getAttachmentList()) {
            // Both null-tag attachments and tag-0 attachments land in the tag 0 list.
            if (message2.getTag() == null && tag == 0) {
                documentIds.add(message2);
            } else if (message2.getTag() != null && message2.getTag() == tag) {
                documentIds.add(message2);
            }
        }
        return documentIds;
    }

    /**
     * Ids come from tag 0 attachments' getFolder strings. Null or non-numeric values throw
     * NumberFormatException and are logged and skipped, so the list can be shorter than the
     * attachments.
     */
    public ArrayList<Long> getDocumentIds() {
        List<Attachment> attachments = getAttachmentsByTag(0);
        ArrayList<Long> objectIdList = new ArrayList<>();
        for (Attachment message2 : attachments) {
            try {
                // Example: folders "12", "x" and "7" give [12, 7], with one error logged for "x".
                objectIdList.add(Long.parseLong(message2.getFolder()));
            } catch (NumberFormatException e) {
                AppLog.error("DraftMessage", "invalid documentId");
            }
        }

        return objectIdList;
    }

    public ArrayList<Long> getImageIds() {
        // Same parsing as getDocumentIds, applied to tag 1 attachments.
        List<Attachment> images = getAttachmentsByTag(1);
        ArrayList<Long> objectIdList = new ArrayList<>();
        for (Attachment message2 : images) {
            try {
                objectIdList.add(Long.parseLong(message2.getFolder()));
            } catch (NumberFormatException e) {
                AppLog.error("DraftMessage", "invalid image id");
            }
        }

        return objectIdList;
    }

    public boolean isEncrypted() {
        // Reads isAppSent, with null counting as false, so a built message returns false until the
        // field is set.
        return isAppSent != null && isAppSent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;

        Message message = (Message) o;

        // Equality is by messageId alone. Two messages with null keys are equal, which matches hashCode
        // returning 0 for a null messageId.
        return !(getKey() != null ? !getKey().equals(message.getKey()) : message.getKey() != null);

    }

    @Override
    public int hashCode() {
        return getKey() != null ? getKey().hashCode() : 0;
    }

    private Account currentAccount() {
        // Looks the account up on every call. Body file paths therefore resolve against whichever
        // account AccountService returns at the moment of each read or write.
        return AccountService.getInstance().getAccount();
    }

    /**
     * Builds a Message with its contacts and attachments, ready for saveRelations.
     */
    public static class MessageBuilder {

        /**
         * Mirrors the subset of Message columns that the private Message constructor copies.
         */
        private String messageId;
        private String uid;
        private Integer type;
        private String folder;
        private Long size;
        private Integer state;
        private String subject;
        private String extractedSubject;
        private String snippet;
        private Integer tag;
        private Boolean hasAttachments;
        private String senderNames;
        private String errorMessage;
        private String sourceId;
        private Long sentDate;
        private Boolean seen;
        private String quotedMessageId;
        private Long conversationId;
        private String senderEmail;

        /**
         * Both lists start empty, so a built message has non-null contact and attachment lists
         * unless setAttachments is given null.
         */
        private List<MessageContact> messageContacts = new ArrayList<>();
        private List<Attachment> attachments = new ArrayList<>();

        /**
         * messageId has no setter. The value given here is stamped on every MessageContact that
         * addContact creates.
         */
        public MessageBuilder(String messageId) {
            this.messageId = messageId;
        }

        public MessageBuilder setUid(String uid){
            this.uid = uid;
            return this;
        }

        public MessageBuilder setType(Integer type) {
            this.type = type;
            return this;
        }

        public MessageBuilder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public MessageBuilder setSize(Long size) {
            this.size = size;
            return this;
        }

        public MessageBuilder setState(Integer state) {
            this.state = state;
            return this;
        }

        public MessageBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public MessageBuilder setExtractedSubject(String extractedSubject) {
            this.extractedSubject = extractedSubject;
            return this;
        }

        public MessageBuilder setSnippet(String snippet) {
            this.snippet = snippet;
            return this;
        }

        /**
         * The value is discarded, because the builder has no body path fields.
         */
        public MessageBuilder setMessageHtmlBodyPath(String messageHtmlBodyPath) {
            return this;
        }

        /**
         * Also discarded, like the HTML body path.
         */
        public MessageBuilder setMessagePlainBodyPath(String messagePlainBodyPath) {
            return this;
        }

        public MessageBuilder setTag(Integer tag) {
            this.tag = tag;
            return this;
        }

        public MessageBuilder setHasAttachments(Boolean hasAttachments) {
            this.hasAttachments = hasAttachments;
            return this;
        }

        public MessageBuilder setSenderNames(String senderNames) {
            this.senderNames = senderNames;
            return this;
        }

        public MessageBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public MessageBuilder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public MessageBuilder setSentDate(Long sentDate) {
            this.sentDate = sentDate;
            return this;
        }

        public MessageBuilder setSeen(Boolean seen) {
            this.seen = seen;
            return this;
        }

        public MessageBuilder setQuotedMessageId(String quotedMessageId) {
            this.quotedMessageId = quotedMessageId;
            return this;
        }

        public MessageBuilder setConversationId(Long conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public MessageBuilder setSenderEmail(String senderEmail) {
            this.senderEmail = senderEmail;
            return this;
        }

        public MessageBuilder addContact(String contactEmail, Integer role, Integer position) {
            // Appends a new link row for this builder's messageId, with role and position passed
            // through unchanged. The same email can be added more than once.
            this.messageContacts.add(new MessageContact(messageId, contactEmail, role, position));
            return this;
        }

        public MessageBuilder setReferencedMessage(Message referencedMessage) {
            // referencedMessage must be non-null. Only its messageId is kept, not the object.
            this.quotedMessageId = referencedMessage.messageId;
            return this;
        }

        public MessageBuilder setAttachments(List<Attachment> attachments) {
            // Stores the caller's list itself, so the built message and the caller share it.
            this.attachments = attachments;
            // hasAttachments tracks whether the given list has entries.
            this.hasAttachments = CollectionUtils.isNotEmpty(attachments);
            return this;
        }

        /**
         * Can be called more than once. Each message built shares this builder's current lists.
         */
        public Message build() {
            return new Message(this);
        }
    }

}
