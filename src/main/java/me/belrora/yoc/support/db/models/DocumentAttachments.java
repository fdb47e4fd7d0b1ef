/*
 * Links one document id to one attachment id as a join row. getDocument and getAttachment load the
 * linked objects lazily through the session given to attach. Each is cached under the key it was
 * loaded for, so changing the id makes the next call load again. update, delete and refresh go
 * through this entity's own DAO and need attach first, while the static helpers take the session
 * directly.
 */
package me.belrora.yoc.support.db.models;

public class DocumentAttachments {

    private Long documentId;
    private Long attachmentId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DocumentAttachmentsDao myDao;

    private Document document;
    /**
     * Each resolvedKey records the id the cached object was loaded for; a getter reloads whenever
     * it differs from the current id field.
     */
    private Long document__resolvedKey;

    private Attachment attachment;
    private Long attachment__resolvedKey;


    public DocumentAttachments() {
    }

    public DocumentAttachments(Long documentId, Long attachmentId) {
        this.documentId = documentId;
        this.attachmentId = attachmentId;
    }

    /**
     * Passing null detaches the entity. After that, update, delete and refresh throw DaoException,
     * and so do the relation getters whenever they need to load.
     */
    public void attach(DaoSession session) {
        daoSession = session;
        myDao = daoSession != null ? daoSession.getDocumentAttachmentsDao() : null;
    }


    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    /** To-one relationship, resolved on first access. */
    public Document getDocument() {
        // The load runs outside the lock and only the two assignments are synchronized. With a
        // null documentId the resolved key stays null, so each call loads again.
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

    /**
     * Takes the id from the document and marks it resolved, so getDocument returns this object
     * without a query; null clears both.
     */
    public void setDocument(Document document) {
        synchronized (this) {
            this.document = document;
            documentId = (document == null) ? null : document.getId();
            document__resolvedKey = documentId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Attachment getAttachment() {
        Long __key = this.attachmentId;
        if (attachment__resolvedKey == null || !attachment__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            Attachment attachmentNew = targetDao.load(__key);
            synchronized (this) {
                attachment = attachmentNew;
            	attachment__resolvedKey = __key;
            }
        }
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        synchronized (this) {
            this.attachment = attachment;
            // The attachment's key here is its row id.
            attachmentId = (attachment == null) ? null : attachment.getRowId();
            attachment__resolvedKey = attachmentId;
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
    public static de.greenrobot.dao.query.QueryBuilder<DocumentAttachments> queryBuilder(DaoSession daoSession) {
        return daoSession.getDocumentAttachmentsDao().queryBuilder();
    }

    /**
     * True when insertOrReplace returns a positive row id.
     */
    public static boolean save(DaoSession session, DocumentAttachments entity) {
        return session.getDocumentAttachmentsDao().insertOrReplace(entity) > 0;
    }

    /**
     * Deletes all given rows inside one transaction.
     */
    public static void deleteAll(DaoSession session, DocumentAttachments...entities) {
        session.getDocumentAttachmentsDao().deleteInTx(entities);
    }
}
