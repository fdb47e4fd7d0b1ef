/*
 * Persists the link between a message and a contact, identified by message id, contact email and
 * role, through a greenDAO session. attach must run before delete, update, save, getMessage or
 * getContact; each of them throws DaoException while the entity is detached. Static helpers build
 * queries over the link table. saveAll inserts a batch in one transaction and skips links that are
 * already stored.
 */
package me.belrora.yoc.support.db.models;

import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import me.belrora.yoc.support.util.AppLog;

/**
 * Links one message to one contact under one role. ROLE_FROM, ROLE_TO and ROLE_CC select the
 * address lists that Message builds.
 */
public class MessageContact {
    public static final int ROLE_NONE = 0;
    public static final int ROLE_FROM = 1;
    public static final int ROLE_TO = 2;
    public static final int ROLE_CC = 3;

    /**
     * Message key, filled from Message.getKey() when setMessage is used.
     */
    private String messageId;
    /**
     * Holds the contact's email, as set by setContact and matched against the contactEmail column.
     */
    private String contactId;
    private Integer role;
    private Integer order;
    /**
     * Records which id the cached message and contact were loaded for, so the lazy getters can
     * tell when to reload.
     */
    private String messageKey;
    private String contactKey;
    private Message message;
    private Contact contact;
    /**
     * Set by attach; transient, so they are left out of the entity's Java-serialized state.
     */
    private transient DaoSession daoSession;
    private transient MessageContactDao contactDao;

    public MessageContact() {
    }

    public MessageContact(String messageId, String contactId, Integer role, Integer order) {
        this.messageId = messageId;
        this.contactId = contactId;
        this.role = role;
        this.order = order;
    }

    /**
     * Passing null detaches the entity: both fields become null, and the DAO-backed methods then
     * throw.
     */
    public void attach(DaoSession session) {
        daoSession = session;
        contactDao = session != null ? session.getMessageContactDao() : null;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /** To-one relationship, resolved on first access. */
    public Message getMessage() {
        // Reloads when the cache is empty or its key is not the same String reference as
        // messageId, so any setMessageId call forces a fresh load. The load runs outside the lock,
        // and only the assignment of the result and key is synchronized.
        final String parentKey = messageId;
        if (messageKey == null || messageKey != parentKey) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Message parent = daoSession.getMessageDao().load(parentKey);
            synchronized (this) {
                message = parent;
                messageKey = parentKey;
            }
        }
        return message;
    }

    public void setMessage(Message message) {
        synchronized (this) {
            this.message = message;
            // Keeps messageId, the cached message and its key in step, so the next getMessage
            // returns this object without loading; a null message clears all three.
            messageId = message == null ? null : message.getKey();
            messageKey = messageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        final String typeId = contactId;
        if (contactKey == null || contactKey != typeId) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Contact value = daoSession.getContactDao().load(typeId);
            synchronized (this) {
                contact = value;
                contactKey = typeId;
            }
        }
        return contact;
    }

    public void setContact(Contact contact) {
        synchronized (this) {
            this.contact = contact;
            // The contact's email becomes contactId, the value that exists and the contactEmail
            // join compare against.
            contactId = contact == null ? null : contact.getEmail();
            contactKey = contactId;
        }
    }

    /** Entity must be attached to an entity context. */
    public void delete() {
        if (contactDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        contactDao.delete(this);
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (contactDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        contactDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void save() {
        if (contactDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace overwrites a row with the same key instead of failing on it.
        contactDao.insertOrReplace(this);
    }

    /**
     * Inserts each link that is not yet stored, all inside one transaction. exists runs on the
     * same connection, so a duplicate later in the same batch sees the earlier insert and is
     * skipped. Any exception is logged and swallowed: setTransactionSuccessful is then never
     * reached, endTransaction rolls back the whole batch, and the caller is not told.
     */
    public static void saveAll(DaoSession daoSession, MessageContact... messageContacts) {
        SQLiteDatabase db = daoSession.getDatabase();
        db.beginTransaction();

        try {
            for (MessageContact messageContact : messageContacts) {
                if (!exists(daoSession, messageContact)) {
                    daoSession.getMessageContactDao().insert(messageContact);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.debug("MessageContact", e.getLocalizedMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches on message id, contact email and role only, the same three fields that equals
     * compares. Order is ignored, so a link that differs only in order counts as already existing.
     */
    public static boolean exists(DaoSession sessionFactory, MessageContact messageContact) {
        QueryBuilder<MessageContact> queryBuilder = sessionFactory.getMessageContactDao().queryBuilder();

        queryBuilder.where(
                MessageContactDao.Properties.messageId.eq((Object) messageContact.getMessageId()),
                MessageContactDao.Properties.contactEmail.eq((Object) messageContact.getContactId()),
                MessageContactDao.Properties.type.eq(messageContact.getRole())
        );

        return queryBuilder.count() > 0;
    }

    public static QueryBuilder<MessageContact> queryWithJoins(DaoSession sessionFactory) {
        QueryBuilder<MessageContact> queryBuilder = sessionFactory.getMessageContactDao().queryBuilder();

        // Joins Contact on contactEmail and Message on messageId, which Message's contact lists
        // query against.
        queryBuilder.join(MessageContactDao.Properties.contactEmail, Contact.class);
        queryBuilder.join(MessageContactDao.Properties.messageId, Message.class);

        return queryBuilder;
    }

    /**
     * Returns an unfiltered builder over all links, for the caller to narrow.
     */
    public static QueryBuilder<MessageContact> queryAll(DaoSession sessionFactory) {
        QueryBuilder<MessageContact> queryBuilder = sessionFactory.getMessageContactDao().queryBuilder();

        return queryBuilder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MessageContact)) {
            return false;
        }

        MessageContact other = (MessageContact) o;
        return Objects.equals(getRole(), other.getRole())
                && Objects.equals(getContactId(), other.getContactId())
                && Objects.equals(getMessageId(), other.getMessageId());
    }
}
