/*
 * Maps DocumentAttachments rows, each pairing a documentId with an attachmentId, to and from the
 * DOCUMENT_ATTACHMENTS table through greenDAO's AbstractDao. The table has no primary key column,
 * so readKey, getKey and updateKeyAfterInsert all return null, and the rowid from an insert is not
 * stored on the entity. bindValues writes the two ids at statement indexes 1 and 2, and the
 * readEntity methods read them from the cursor at offset and offset+1.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "DOCUMENT_ATTACHMENTS".
*/
public class DocumentAttachmentsDao extends de.greenrobot.dao.AbstractDao<DocumentAttachments, Void> {

    public static final String TABLENAME = "DOCUMENT_ATTACHMENTS";

    /**
     * Properties of entity DocumentAttachments, one per column.
     */
    public static class Properties {
        /**
         * Neither property is flagged as primary key. Ordinals 0 and 1 match the column order in
         * createTable and the cursor offsets.
         */
        public final static de.greenrobot.dao.Property documentId = new de.greenrobot.dao.Property(0, Long.class, "documentId", false, "DOCUMENT_ID");
        public final static de.greenrobot.dao.Property attachmentId = new de.greenrobot.dao.Property(1, Long.class, "attachmentId", false, "ATTACHMENT_ID");
    }

    private DaoSession daoSession;

    public DocumentAttachmentsDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public DocumentAttachmentsDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY or UNIQUE constraint is declared, so the same document and attachment
        // pair can be inserted more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"DOCUMENT_ATTACHMENTS\" (" + //
                "\"DOCUMENT_ID\" INTEGER," + // 0: documentId
                "\"ATTACHMENT_ID\" INTEGER);"); // 1: attachmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT_ATTACHMENTS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentAttachments entity) {
        // Resets both parameters to NULL, so a null id is written as NULL instead of a value from
        // an earlier binding.
        stmt.clearBindings();
 
        Long documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindLong(1, documentId);
        }
 
        Long attachmentId = entity.getAttachmentId();
        if (attachmentId != null) {
            stmt.bindLong(2, attachmentId);
        }
    }

    @Override
    protected void attachEntity(DocumentAttachments entity) {
        super.attachEntity(entity);
        // Passes the session kept from the constructor, or null when the config-only constructor
        // was used.
        entity.attach(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Rows carry no key, so null is returned whatever the cursor holds.
        return null;
    }    

    @Override
    public DocumentAttachments readEntity(Cursor cursor, int offset) {
        DocumentAttachments entity = new DocumentAttachments( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // documentId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // attachmentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DocumentAttachments entity, int offset) {
        entity.setDocumentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttachmentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }

    /**
     * The rowId passed in is ignored, so the entity is left unchanged after an insert.
     */
    @Override
    protected Void updateKeyAfterInsert(DocumentAttachments entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(DocumentAttachments entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
