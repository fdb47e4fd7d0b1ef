/*
 * Maps DocumentContact rows to and from the DOCUMENT_CONTACT table through greenDAO's AbstractDao,
 * each row linking a contact email string, a documentId and a type string. There is no primary key
 * column, so readKey, getKey and updateKeyAfterInsert return null. bindValues writes the three
 * fields in column order, and the readEntity methods read them back from the cursor starting at
 * offset.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "DOCUMENT_CONTACT".
*/
public class DocumentContactDao extends de.greenrobot.dao.AbstractDao<DocumentContact, Void> {

    public static final String TABLENAME = "DOCUMENT_CONTACT";

    /**
     * Properties of entity DocumentContact, one per column.
     */
    public static class Properties {
        /**
         * The Java field is email, the entity property is contactId and the column is
         * CONTACT_EMAIL. All three name the same column, which is read and written through
         * getContactId and setContactId.
         */
        public final static de.greenrobot.dao.Property email = new de.greenrobot.dao.Property(0, String.class, "contactId", false, "CONTACT_EMAIL");
        public final static de.greenrobot.dao.Property documentId = new de.greenrobot.dao.Property(1, Long.class, "documentId", false, "DOCUMENT_ID");
        public final static de.greenrobot.dao.Property type = new de.greenrobot.dao.Property(2, String.class, "type", false, "TYPE");
    }

    private DaoSession daoSession;

    public DocumentContactDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public DocumentContactDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No key or uniqueness constraint is declared, so duplicate rows for the same email,
        // document and type are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"DOCUMENT_CONTACT\" (" + //
                "\"CONTACT_EMAIL\" TEXT," + // 0: contactId
                "\"DOCUMENT_ID\" INTEGER," + // 1: documentId
                "\"TYPE\" TEXT);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentContact entity) {
        // Resets all three parameters to NULL, so a null field below is written as NULL.
        stmt.clearBindings();
 
        // The contact is identified by a string bound with bindString at index 1, while the Long
        // documentId goes to index 2.
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(1, contactId);
        }
 
        Long documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindLong(2, documentId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
    }

    @Override
    protected void attachEntity(DocumentContact entity) {
        super.attachEntity(entity);
        // Passes the session kept from the constructor, or null when the config-only constructor
        // was used.
        entity.attach(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so null is returned.
        return null;
    }    

    @Override
    public DocumentContact readEntity(Cursor cursor, int offset) {
        DocumentContact entity = new DocumentContact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // contactId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // documentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DocumentContact entity, int offset) {
        // Refills an existing instance in place, setting fields to null where the column is NULL.
        entity.setContactId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDocumentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /**
     * The insert's rowId is discarded, and the entity gets no key.
     */
    @Override
    protected Void updateKeyAfterInsert(DocumentContact entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(DocumentContact entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
