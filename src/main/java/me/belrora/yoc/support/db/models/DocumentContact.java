/*
 * Links a contact to a document as a join row and records in type whether the contact is on the
 * from or the to side. Document.getFromContacts and getToContacts filter on that type and on
 * documentId. The document and contact are loaded lazily through the session given to attach and
 * cached under the key they came from. The contact's key is a string taken from its email. update,
 * delete and refresh need attach first, while the static helpers take the session directly.
 */
package me.belrora.yoc.support.db.models;

public class DocumentContact {

    /**
     * The two values Document.getFromContacts and getToContacts pass as the type filter.
     */
    public static final String TYPE_FROM = "from";
    public static final String TYPE_TO = "to";

    private String contactId;
    private Long documentId;
    private String type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DocumentContactDao myDao;

    private Document document;
    private Long document__resolvedKey;

    private Contact contact;
    /**
     * String key the cached contact was loaded for; the document uses a Long key in the same way.
     */
    private String contact__resolvedKey;


    public DocumentContact() {
    }

    public DocumentContact(String contactId, Long documentId, String type) {
        this.contactId = contactId;
        this.documentId = documentId;
        this.type = type;
    }

    /**
     * A null session detaches the entity. Later update, delete and refresh calls then throw, as do
     * the relation getters when they need to load.
     */
    public void attach(DaoSession session) {
        daoSession = session;
        myDao = daoSession != null ? daoSession.getDocumentContactDao() : null;
    }


    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** To-one relationship, resolved on first access. */
    public Document getDocument() {
        // Loads through DocumentDao only when no key is cached or documentId changed. The lock
        // covers just the assignments, and a null documentId reloads on each call.
        Long __key = this.documentId;
        if (document__resolvedKey == null || !document__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            DocumentDao targetDao = daoSession.getDocumentDao();
            Document documentNew = targetDao.load(__key);
            synchronized (this) {
                document = documentNew;
            	document__resolvedKey = __key;
            }
        }
        return document;
    }

    public void setDocument(Document document) {
        synchronized (this) {
            this.document = document;
            documentId = (document == null) ? null : document.getId();
            document__resolvedKey = documentId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        // Same lazy pattern as getDocument, with the string contactId as the key and ContactDao as
        // the source.
        String __key = this.contactId;
        if (contact__resolvedKey == null || contact__resolvedKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            Contact contactNew = targetDao.load(__key);
            synchronized (this) {
                contact = contactNew;
            	contact__resolvedKey = __key;
            }
        }
        return contact;
    }

    public void setContact(Contact contact) {
        synchronized (this) {
            this.contact = contact;
            // The contact's email becomes contactId, so rows link to contacts by email.
            contactId = (contact == null) ? null : contact.getEmail();
            contact__resolvedKey = contactId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** @see de.greenrobot.dao.AbstractDao#queryBuilder() */
    public static de.greenrobot.dao.query.QueryBuilder<DocumentContact> queryBuilder(DaoSession daoSession) {
        return daoSession.getDocumentContactDao().queryBuilder();
    }

    public static boolean save(DaoSession session, DocumentContact entity) {
        // True when insertOrReplace returns a positive row id.
        return session.getDocumentContactDao().insertOrReplace(entity) > 0;
    }

    /**
     * Writes all given rows inside one transaction.
     */
    public static void saveAll(DaoSession session, DocumentContact...entities) {
        session.getDocumentContactDao().insertOrReplaceInTx(entities);
    }

}
