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
 * Message entity with relations that load on first use. Relation getters, update, save and delete2
 * throw DaoException until attach has been given a session.
 */
public class Message3 {
    public static final String WINMAIL_DAT_NAME = "winmail.dat";

    public static final int PRIORITY_1 = 1;
    public static final int PRIORITY_2 = 2;
    public static final int PRIORITY_3 = 3;

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;

    /**
     * Receives hasBody() from publishRead, not a read flag.
     */
    private final MutableValue<Boolean> readSubject = new MutableValue<>();
    /**
     * Carries priority values, not status values; observePriority and refreshPriority feed it.
     */
    private final MutableValue<Integer> statusSubject = new MutableValue<>();

    private List<MessageContact> messageContacts = new ArrayList<>();
    /**
     * Keeps the first getDrafts result for this object's lifetime. clearDrafts resets drafts but
     * not this cache, so getDraftList keeps returning the earlier list.
     */
    private List<Message2> cachedDrafts = null;

    private String key;
    private String attachmentKey;
    private Integer status;
    private String subject;
    private Long folderId;
    private Integer priority;
    private String sourceId;
    private String messageId;
    private String uid;
    private String htmlBodyPath;
    private String plainBodyPath;
    private Integer size;
    private Boolean hasDrafts;
    private String senderEmail;
    private String filePath;
    private String cloudId;
    private Long timestamp;
    private Boolean starred;
    private Boolean hasAttachment;
    private Boolean encrypted;
    private String referencedKeyString;
    private Long folderRef;
    private String senderRef;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao messageDao;

    private Message3 referencedMessage;
    private String referencedKey;
    private Conversation folder;
    private Long folderKey;
    private Contact sender;
    private String senderKey;
    private List<Message2> drafts;

    public Message3() {
    }

    public Message3(String key) {
        this.key = key;
    }

    public Message3(String key, String attachmentKey, Integer status, String subject, Long folderId, Integer priority, String sourceId,
                    String messageId, String uid, String htmlBodyPath, String plainBodyPath, Integer size, Boolean hasDrafts,
                    String senderEmail, String filePath,
                    String cloudId, Long timestamp, Boolean starred, Boolean hasAttachment, Boolean encrypted, String referencedKeyString,
                    Long folderRef, String senderRef) {
        this.key = key;
        this.attachmentKey = attachmentKey;
        this.status = status;
        this.subject = subject;
        this.folderId = folderId;
        this.priority = priority;
        this.sourceId = sourceId;
        this.messageId = messageId;
        this.uid = uid;
        this.htmlBodyPath = htmlBodyPath;
        this.plainBodyPath = plainBodyPath;
        this.size = size;
        this.hasDrafts = hasDrafts;
        this.senderEmail = senderEmail;
        this.filePath = filePath;
        this.cloudId = cloudId;
        this.timestamp = timestamp;
        this.starred = starred;
        this.hasAttachment = hasAttachment;
        this.encrypted = encrypted;
        this.referencedKeyString = referencedKeyString;
        this.folderRef = folderRef;
        this.senderRef = senderRef;
    }

    /**
     * A null session detaches the entity. Both fields then become null and DAO-backed calls throw
     * DaoException.
     */
    public void attach(DaoSession session) {
        daoSession = session;
        messageDao = session != null ? session.getMessageDao() : null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    public String getHtmlBodyPath() {
        return htmlBodyPath;
    }

    public void setHtmlBodyPath(String htmlBodyPath) {
        this.htmlBodyPath = htmlBodyPath;
    }

    public String getPlainBodyPath() {
        return plainBodyPath;
    }

    public void setPlainBodyPath(String plainBodyPath) {
        this.plainBodyPath = plainBodyPath;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Boolean getHasDrafts() {
        return hasDrafts;
    }

    public void setHasDrafts(Boolean hasDrafts) {
        this.hasDrafts = hasDrafts;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public Boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(Boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getReferencedKeyString() {
        return referencedKeyString;
    }

    public void setReferencedKeyString(String referencedKeyString) {
        this.referencedKeyString = referencedKeyString;
    }

    public Long getFolderRef() {
        return folderRef;
    }

    public void setFolderRef(Long folderRef) {
        this.folderRef = folderRef;
    }

    public String getSenderRef() {
        return senderRef;
    }

    public void setSenderRef(String senderRef) {
        this.senderRef = senderRef;
    }

    /** To-one relationship, resolved on first access. */
    public Message3 getDocumentPath() {
        final String typeId = referencedKeyString;

        if (referencedKey == null || referencedKey != typeId) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            // The lookup runs outside the lock. Only the paired write of target and cache key is
            // synchronized, so the two always change together.
            final Message3 target = daoSession.getMessageDao().load(typeId);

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
    public void setReferencedMessage(Message3 message) {
        synchronized (this) {
            referencedMessage = message;
            // Sets the foreign key and the cache key to the same value, so the next
            // getDocumentPath returns this object without a query.
            referencedKeyString = message == null ? null : message.getKey();
            referencedKey = referencedKeyString;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Conversation getFolder() {
        final Long typeId = folderRef;

        // Long keys are compared with equals. A null folderRef never matches, so it queries on
        // every call.
        if (folderKey == null || !folderKey.equals(typeId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            final Conversation target = daoSession.getConversationDao().load(typeId);

            synchronized (this) {
                folder = target;
                folderKey = typeId;
            }
        }
        return folder;
    }

    /**
     * Sets a to-one relationship
     */
    public void setFolder(Conversation folder) {
        synchronized (this) {
            this.folder = folder;
            // A null folder clears folderRef, and folderKey is cleared with it.
            folderRef = folder == null ? null : folder.getConversationId();
            folderKey = folderRef;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Contact getSender() {
        final String typeId = senderRef;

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
            // The contact's email is the foreign key stored in senderRef.
            senderRef = sender == null ? null : sender.getEmail();
            senderKey = senderRef;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Message2> getDrafts() {
        // Checked again under the lock. Two threads may both run the query, but only the first
        // result stored is kept.
        if (drafts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }

            // Drafts are read through the attachment DAO and are keyed by this message's key.
            List<Message2> documentList = daoSession.getAttachmentDao().queryByMessageKey(key);
            synchronized (this) {
                if (drafts == null) {
                    drafts = documentList;
                }
            }
        }
        return drafts;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh
     * result.
     */
    public synchronized void clearDrafts() {
        drafts = null;
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (messageDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDao.delete(this);
    }

    /** Entity must be attached to an entity context. */
    public void save() {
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
        messageDao.refresh(this);
    }

    /**
     * Only the fields listed here are copied. htmlBodyPath, plainBodyPath, hasAttachment and
     * encrypted stay null on a built message.
     */
    private Message3(MessageBuilder messageBuilder) {
        key = messageBuilder.key;
        attachmentKey = messageBuilder.attachmentKey;
        status = messageBuilder.status;
        subject = messageBuilder.subject;
        folderId = messageBuilder.folderId;
        priority = messageBuilder.priority;
        sourceId = messageBuilder.sourceId;
        messageId = messageBuilder.messageId;
        uid = messageBuilder.uid;
        size = messageBuilder.size;
        hasDrafts = messageBuilder.hasDrafts;
        senderEmail = messageBuilder.senderEmail;
        filePath = messageBuilder.filePath;
        cloudId = messageBuilder.cloudId;
        timestamp = messageBuilder.timestamp;
        starred = messageBuilder.starred;
        referencedKeyString = messageBuilder.referencedKeyString;
        folderRef = messageBuilder.folderRef;
        senderRef = messageBuilder.senderRef;
        // The builder's lists are assigned, not copied. Later addContact calls on the same builder
        // also show up in this message.
        messageContacts = messageBuilder.messageContacts;
        drafts = messageBuilder.drafts;
    }

    /**
     * Contacts already stored with the same message, email and role are skipped. Each draft is
     * relabelled with this message's key before the bulk update, so it points back here.
     */
    public static void saveRelations(DaoSession daoSession, Message3 message3) {
        if (CollectionUtils.isNotEmpty(message3.getMessageContacts())) {
            MessageContact.saveAll(daoSession, message3.getMessageContacts().toArray(new MessageContact[message3.getMessageContacts().size()]));
        }
        // getDraftList falls back to a query when drafts is null. That query throws DaoException
        // if the message is detached.
        if (CollectionUtils.isNotEmpty(message3.getDraftList())) {
            for (Message2 message2 : message3.getDraftList()) {
                message2.setLabel(message3.getKey());
            }
            Message2.updateEntities(daoSession, message3.getDraftList().toArray(new Message2[message3.getDraftList().size()]));
        }
    }

    public static boolean exists(DaoSession sessionFactory, Message3 message) {
        return sessionFactory.getMessageDao().insertOrReplace(message) > 0;
    }

    public static Message3 findById(DaoSession sessionFactory, String messageId) {
        // Matches on the messageId column, not on the primary key.
        return queryFirst(sessionFactory).where(MessageDao.Properties.messageId.eq((Object) messageId)).unique();
    }

    public static void deleteAll(DaoSession sessionFactory, Message3... messages) {
        sessionFactory.getMessageDao().insertOrReplaceInTx(messages);
    }

    /**
     * Listeners are told only after the delete call returns. Arrays.asList gives them a view
     * backed by the same array.
     */
    public static void deleteAndNotify(DaoSession sessionFactory, Message3... messages) {
        sessionFactory.getMessageDao().deleteInTx(messages);
        Events.bus.fireEvent((new Events.MessagesDeletedEvent(Arrays.asList(messages))));
    }

    public static QueryBuilder<Message3> queryFirst(DaoSession sessionFactory) {
        QueryBuilder<Message3> queryBuilder = sessionFactory.getMessageDao().queryBuilder();
        queryBuilder.limit(1);
        return queryBuilder;
    }

    public static QueryBuilder<Message3> queryWithSender(DaoSession sessionFactory) {
        QueryBuilder<Message3> queryBuilder = sessionFactory.getMessageDao().queryBuilder();
        queryBuilder.join(MessageDao.Properties.senderEmail, Contact.class);
        queryBuilder.orderDesc(MessageDao.Properties.sentDate);
        return queryBuilder;
    }

    public static QueryBuilder<Message3> queryAll(DaoSession sessionFactory) {
        return sessionFactory.getMessageDao().queryBuilder();
    }

    public void publishRead() {
        // Emits whether any body file path is recorded, not whether the message was read.
        readSubject.storeValue(this.hasBody());
    }

    public boolean isDetachedCheck() {
        // A null hasDrafts counts as false.
        return this.hasDrafts == null ? false : this.hasDrafts;
    }

    public Observable<Boolean> observeRead() {
        return readSubject.observe();
    }

    public String readHtmlBody() {
        // Returns null when detached or when no HTML body file is recorded. The stored path is
        // relative to the current account's body directory.
        if (daoSession == null || getHtmlBodyPath() == null) {
            return null;
        }
        return FileUtils.INSTANCE.readFromFile(new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getHtmlBodyPath()));
    }

    public void saveHtmlBody(String value) {
        // With an existing path the file is replaced in place. The stored path is unchanged, so no
        // save() is needed.
        if (getHtmlBodyPath() != null) {
            new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getHtmlBodyPath()).delete();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getHtmlBodyPath()));
        } else {
            // A fresh random UUID names the new file. save() runs after the file is written, so a
            // detached message leaves a written file with the path set only in memory.
            String filename = UUID.randomUUID().toString();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), filename));
            setHtmlBodyPath(filename);
            save();
        }
    }

    public String readPlainBody() {
        if (daoSession == null || getPlainBodyPath() == null) {
            return null;
        }
        return FileUtils.INSTANCE.readFromFile(new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getPlainBodyPath()));
    }

    public void savePlainBody(String value) {
        // Same scheme as saveHtmlBody: rewrite the existing file, or create a UUID-named file and
        // persist its path.
        if (getPlainBodyPath() != null) {
            new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getPlainBodyPath()).delete();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), getPlainBodyPath()));
        } else {
            String filename = UUID.randomUUID().toString();
            FileUtils.INSTANCE.appendString(value, new File(FileUtils.INSTANCE.getMessageBodyPath(currentAccount()), filename));
            setPlainBodyPath(filename);
            save();
        }
    }

    /**
     * Looks only at recorded paths, not at whether the files exist.
     */
    public boolean hasBody() {
        return getPlainBodyPath() != null || getHtmlBodyPath() != null;
    }

    public Observable<Integer> observePriority() {
        // Every call re-stores the current priority before handing out the stream.
        statusSubject.storeValue(getPriority());
        return statusSubject.observe();
    }

    public Observable<Boolean> observeHighPriority() {
        return statusSubject.observe().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer priority) {
                // A null priority throws NullPointerException on unboxing here.
                return priority == PRIORITY_1;
            }
        });
    }

    public boolean isHighPriority() {
        // Priority must be non-null. Unboxing null throws NullPointerException, unlike the
        // null-guarded checks for priorities 2 and 3.
        return getPriority() == PRIORITY_1;
    }

    public void refreshPriority() {
        statusSubject.storeValue(getPriority());
    }

    public List<Contact> getDistinctCcContacts() {
        List<Contact> contacts = new ArrayList<>();

        List<MessageContact> messageContacts = MessageContact.queryWithJoins(daoSession)
                .where(MessageContactDao.Properties.messageId.eq((Object) getKey()),
                        MessageContactDao.Properties.type.notEq(MessageContact.ROLE_CC))
                .orderAsc(MessageContactDao.Properties.order)
                .list();

        // LinkedHashSet drops repeat contacts (by Contact.equals) and keeps the first-seen
        // position from the order sort.
        final Set<Contact> resultSet = new LinkedHashSet<>();
        for (MessageContact messageContact : messageContacts) {
            Contact contact = messageContact.getContact();

            resultSet.add(contact);
        }
        contacts.addAll(resultSet);

        return contacts;
    }

    public List<Contact> getFromContacts() {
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
        List<MessageContact> messageContactList = MessageContact.queryWithJoins(daoSession)
                .where(MessageContactDao.Properties.messageId.eq((Object) getKey()), MessageContactDao.Properties.type.eq(MessageContact.ROLE_CC))
                .orderAsc(MessageContactDao.Properties.order).list();
        List<Contact> contacts = new ArrayList<>();
        for (MessageContact messageContact : messageContactList) {
            contacts.add(messageContact.getContact());
        }
        return contacts;
    }

    /**
     * From contacts come first, then To. CC is left out and duplicates are kept.
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        contacts.addAll(getFromContacts());
        contacts.addAll(getToContacts());
        return contacts;
    }

    /**
     * Together with getUnflaggedDrafts this splits getDraftList into two disjoint lists.
     */
    public List<Message2> getFlaggedDrafts() {
        List<Message2> flagged = new ArrayList<>();
        for (Message2 message2 : getDraftList()) {
            if (message2.isFlagged()) {
                flagged.add(message2);
            }
        }

        return flagged;
    }

    public List<Message2> getUnflaggedDrafts() {
        List<Message2> unflagged = new ArrayList<>();
        for (Message2 message2 : getDraftList()) {
            if (!message2.isFlagged()) {
                unflagged.add(message2);
            }
        }

        return unflagged;
    }

    public List<Message2> getDraftList() {
        if (cachedDrafts == null) {
            cachedDrafts = getDrafts();
        }
        return cachedDrafts;
    }

    public Observable<Boolean> observeSecondPriority() {
        return observePriority().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer priority) {
                return priority != null && priority == PRIORITY_2;
            }
        });
    }

    public boolean isSecondPriority() {
        return getPriority() != null && getPriority() == PRIORITY_2;
    }

    public boolean isThirdPriority() {
        return getPriority() != null && getPriority() == PRIORITY_3;
    }

    public List<MessageContact> getMessageContacts() {
        return messageContacts;
    }

    public boolean isRead() {
        return getStarred() != null && getStarred();
    }

    public boolean isSent() {
        return getSize() != null && getSize() == STATUS_3;
    }

    // A null tag counts as tag 0
    private List<Message2> getDraftsByTag(int tag) {
        List<Message2> documentIds = new ArrayList<>();
        for (Message2 message2 : getDraftList()) {
            // Both null-tag drafts and tag-0 drafts land in the tag 0 list.
            if (message2.getTag() == null && tag == 0) {
                documentIds.add(message2);
            } else if (message2.getTag() != null && message2.getTag() == tag) {
                documentIds.add(message2);
            }
        }
        return documentIds;
    }

    /**
     * Ids come from tag 0 drafts' getFolder strings. Null or non-numeric values throw
     * NumberFormatException and are logged and skipped, so the list can be shorter than the
     * drafts.
     */
    public ArrayList<Long> getDocumentIds() {
        List<Message2> drafts = getDraftsByTag(0);
        ArrayList<Long> objectIdList = new ArrayList<>();
        for (Message2 message2 : drafts) {
            try {
                objectIdList.add(Long.parseLong(message2.getFolder()));
            } catch (NumberFormatException e) {
                AppLog.error("DraftMessage", "invalid documentId");
            }
        }

        return objectIdList;
    }

    public ArrayList<Long> getImageIds() {
        // Same parsing as getDocumentIds, applied to tag 1 drafts.
        List<Message2> images = getDraftsByTag(1);
        ArrayList<Long> objectIdList = new ArrayList<>();
        for (Message2 message2 : images) {
            try {
                objectIdList.add(Long.parseLong(message2.getFolder()));
            } catch (NumberFormatException e) {
                AppLog.error("DraftMessage", "invalid image id");
            }
        }

        return objectIdList;
    }

    public boolean isEncrypted() {
        return hasAttachment != null && hasAttachment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message3)) return false;

        Message3 message = (Message3) o;

        // Equality is by key alone. Two messages with null keys are equal, which matches hashCode
        // returning 0 for a null key.
        return !(getKey() != null ? !getKey().equals(message.getKey()) : message.getKey() != null);

    }

    @Override
    public int hashCode() {
        return getKey() != null ? getKey().hashCode() : 0;
    }

    private Account currentAccount() {
        // Looked up on every call, so body paths resolve against whichever account is current at
        // that moment.
        return AccountService.getInstance().getAccount();
    }

    /**
     * Builds a Message3 with its contacts and drafts, ready for saveRelations.
     */
    public static class MessageBuilder {

        private String key;
        private String attachmentKey;
        private Integer status;
        private String subject;
        private Long folderId;
        private Integer priority;
        private String sourceId;
        private String messageId;
        private String uid;
        private Integer size;
        private Boolean hasDrafts;
        private String senderEmail;
        private String filePath;
        private String cloudId;
        private Long timestamp;
        private Boolean starred;
        private String referencedKeyString;
        private Long folderRef;
        private String senderRef;

        private List<MessageContact> messageContacts = new ArrayList<>();
        private List<Message2> drafts = new ArrayList<>();

        public MessageBuilder(String key) {
            this.key = key;
        }

        public MessageBuilder setAttachmentKey(String attachmentKey){
            this.attachmentKey = attachmentKey;
            return this;
        }

        public MessageBuilder setStatus(Integer status) {
            this.status = status;
            return this;
        }

        public MessageBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public MessageBuilder setFolderId(Long folderId) {
            this.folderId = folderId;
            return this;
        }

        public MessageBuilder setPriority(Integer priority) {
            this.priority = priority;
            return this;
        }

        public MessageBuilder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public MessageBuilder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public MessageBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public MessageBuilder setHtmlBodyPath(String htmlBodyPath) {
            return this;
        }

        public MessageBuilder setPlainBodyPath(String plainBodyPath) {
            return this;
        }

        public MessageBuilder setSize(Integer size) {
            this.size = size;
            return this;
        }

        public MessageBuilder setHasDrafts(Boolean hasDrafts) {
            this.hasDrafts = hasDrafts;
            return this;
        }

        public MessageBuilder setSenderEmail(String senderEmail) {
            this.senderEmail = senderEmail;
            return this;
        }

        public MessageBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public MessageBuilder setCloudId(String cloudId) {
            this.cloudId = cloudId;
            return this;
        }

        public MessageBuilder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public MessageBuilder setStarred(Boolean starred) {
            this.starred = starred;
            return this;
        }

        public MessageBuilder setReferencedKeyString(String referencedKeyString) {
            this.referencedKeyString = referencedKeyString;
            return this;
        }

        public MessageBuilder setFolderRef(Long folderRef) {
            this.folderRef = folderRef;
            return this;
        }

        public MessageBuilder setSenderRef(String senderRef) {
            this.senderRef = senderRef;
            return this;
        }

        public MessageBuilder addContact(String contactEmail, Integer role, Integer position) {
            // Uses the builder's key as the messageId; position becomes the contact's order.
            this.messageContacts.add(new MessageContact(key, contactEmail, role, position));
            return this;
        }

        public MessageBuilder setReferencedMessage(Message3 referencedMessage) {
            // referencedMessage must be non-null. Only its key is kept, not the object.
            this.referencedKeyString = referencedMessage.key;
            return this;
        }

        public MessageBuilder setDrafts(List<Message2> drafts) {
            this.drafts = drafts;
            // hasDrafts tracks whether the given list has entries.
            this.hasDrafts = CollectionUtils.isNotEmpty(drafts);
            return this;
        }

        public Message3 build() {
            return new Message3(this);
        }
    }

}
