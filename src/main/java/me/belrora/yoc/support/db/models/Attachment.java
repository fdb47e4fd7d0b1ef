/*
 * A database entity for one attachment row. Plain columns have getters and setters. The link to
 * its Message is loaded lazily through the DaoSession given to attach, and refresh, update and
 * delete go through that session's attachment DAO. Download progress is kept in memory only, in a
 * MutableValue created on first use, and reaching 100 marks the row seen.
 */
package me.belrora.yoc.support.db.models;

import me.belrora.yoc.app.model.MutableValue;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class Attachment {

    /**
     * Tag values: isArchived reads TAG_SET as archived, and isInbox treats a null tag or TAG_NONE
     * as inbox.
     */
    public static final int TAG_NONE = 0;
    public static final int TAG_SET = 1;

    /**
     * Null until getProgress, getProgressChanges or updateProgress creates it. It is not a column,
     * and the constructors never set it.
     */
    private MutableValue<Integer> progress;

    private Long rowId;
    private String uid;
    private Long size;
    private String folder;

    /** Used for active entity operations. */
    private transient AttachmentDao attachmentDao;

    private String path;
    private Boolean flagged;
    private Integer state;
    private Boolean seen;
    private Integer tag;
    private String label;

    private Message messageRecord;
    /**
     * The label value that messageRecord was last loaded for; when label differs from it,
     * getMessageRecord loads the message again.
     */
    private String messageRecordKey;
    private transient DaoSession daoSession;

    public Attachment() {
    }

    public Attachment(Long rowId) {
        this.rowId = rowId;
    }

    public Attachment(Long rowId, String uid, Long size, String folder, String path, Boolean flagged, Integer state, Boolean seen, Integer tag, String label) {
        this.rowId = rowId;
        this.uid = uid;
        this.size = size;
        this.folder = folder;
        this.path = path;
        this.flagged = flagged;
        this.state = state;
        this.seen = seen;
        this.tag = tag;
        this.label = label;
    }

    /**
     * Must be called before getMessageRecord, refresh, update or delete, which throw DaoException
     * without it. Passing null detaches the entity again.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        attachmentDao = daoSession != null ? daoSession.getAttachmentDao() : null;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** To-one relationship, resolved on first access. */
    public Message getMessageRecord() {
        // The label column serves as the message key; setMessageRecord stores the message id
        // there. The check compares references, so a new String object in label causes a reload
        // even with the same text.
        String __key = label;
        if (messageRecordKey == null || messageRecordKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the two assignments are synchronized, so the
            // cached message and its key change together.
            Message messageRecordNew = daoSession.getMessageDao().load(__key);
            synchronized (this) {
                messageRecord = messageRecordNew;
            	messageRecordKey = __key;
            }
        }
        return messageRecord;
    }

    public void setMessageRecord(Message messageRecord) {
        if (messageRecord == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'messageId' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            this.messageRecord = messageRecord;
            // Keeping label and messageRecordKey equal lets the next getMessageRecord return this
            // message without a query.
            label = messageRecord.getMessageId();
            messageRecordKey = label;
        }
    }

    /** Refreshes this entity through the attachment DAO. Entity must be attached to a DAO session. */
    public void refresh() {
        if (attachmentDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        attachmentDao.refresh(this);
    }

    /** Updates this entity through the attachment DAO. Entity must be attached to a DAO session. */
    public void update() {
        if (attachmentDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        attachmentDao.update(this);
    }

    /** Deletes this entity through the attachment DAO. Entity must be attached to a DAO session. */
    public void delete() {
        if (attachmentDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        attachmentDao.delete(this);
    }

    /**
     * True when insertOrReplace returns a row id greater than zero.
     */
    public static boolean save(DaoSession daoSession, Attachment message) {
        return daoSession.getAttachmentDao().insertOrReplace(message) > 0;
    }

    public static void deleteEntities(DaoSession daoSession, Attachment... entities) {
        daoSession.getAttachmentDao().deleteInTx(entities);
    }

    /**
     * Uses insertOrReplace in one transaction, so entities with no matching row are inserted
     * rather than skipped.
     */
    public static void updateEntities(DaoSession daoSession, Attachment... entities) {
        daoSession.getAttachmentDao().insertOrReplaceInTx(entities);
    }

    public static de.greenrobot.dao.query.QueryBuilder<Attachment> queryBuilder(DaoSession daoSession) {
        return daoSession.getAttachmentDao().queryBuilder();
    }

    public int getProgress() {
        ensureProgress();
        return progress.getValue();
    }

    public Observable<Integer> getProgressChanges() {
        ensureProgress();
        // Passes only values from 0 to 100, so the starting -1 of an unseen attachment is never
        // emitted.
        return progress.observe().filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer i) {
                return i >= 0 && i <= 100;
            }
        });
    }

    private void ensureProgress() {
        if(progress == null) {
            // Starts at 100 for a seen attachment and at -1 otherwise.
            progress = new MutableValue<>(isSeen() ? 100 : -1);
        }
    }

    /**
     * Does nothing until the progress value exists. Unlike updateProgress, it may lower the value
     * and never sets seen.
     */
    public void setProgress(int progress) {
        if(this.progress != null) {
            this.progress.storeValue(progress);
        }
    }

    public void updateProgress(int progress) {
        ensureProgress();
        // Progress only moves forward: at 40, a call with 30 is ignored, while 100 is stored and
        // sets seen. That flag stays in memory until update() writes it.
        if (progress >= this.progress.getValue()) {
            this.progress.storeValue(progress);
            if (progress >= 100) {
                setSeen(true);
            }
        }
    }

    public boolean isSeen() {
        return this.seen != null && this.seen;
    }

    public boolean isArchived() {
        return getTag() != null && getTag() == TAG_SET;
    }

    public boolean isInbox() {
        // A null tag also counts as inbox.
        return getTag() == null || getTag() == TAG_NONE;
    }

    public boolean isFlagged() {
        return getFlagged() != null && getFlagged();
    }

    public String getFileName() {
        // For "dir/sub/report.pdf" the result is "report.pdf"; a path without a slash is returned
        // whole.
        int position = path.lastIndexOf("/");
        String fileName;
        if (position == -1) {
            fileName = path;
        }
        else {
            fileName = path.substring(position + 1);
        }
        return fileName;
    }

    /**
     * Copies every column except rowId and label. The copy has no row id, no message link, no
     * session and no progress until one is created.
     */
    public Attachment(final Attachment message) {
        uid = message.uid;
        size = message.size;
        folder = message.folder;
        path = message.path;
        flagged = message.flagged;
        state = message.state;
        seen = message.seen;
        tag = message.tag;
    }

}
