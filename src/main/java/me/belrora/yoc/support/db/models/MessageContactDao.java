/*
 * Maps MessageContact entities to rows of the MESSAGE_CONTACT table through greenDAO. createTable
 * and dropTable manage the table, bindValues writes an entity's four fields into an insert or
 * update statement, and the two readEntity methods read them back from a cursor. The table has no
 * primary key column, so every key method here returns null.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "MESSAGE_CONTACT".
*/
public class MessageContactDao extends de.greenrobot.dao.AbstractDao<MessageContact, Void> {

    public static final String TABLENAME = "MESSAGE_CONTACT";

    /**
     * Properties of entity MessageContact, one per column.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 follow the column order of createTable and the cursor offsets in
         * readEntity; the Java names contactId and role differ from their columns CONTACT_EMAIL
         * and TYPE.
         */
        public final static de.greenrobot.dao.Property messageId = new de.greenrobot.dao.Property(0, String.class, "messageId", false, "MESSAGE_ID");
        public final static de.greenrobot.dao.Property contactEmail = new de.greenrobot.dao.Property(1, String.class, "contactId", false, "CONTACT_EMAIL");
        public final static de.greenrobot.dao.Property type = new de.greenrobot.dao.Property(2, Integer.class, "role", false, "TYPE");
        public final static de.greenrobot.dao.Property order = new de.greenrobot.dao.Property(3, Integer.class, "order", false, "ORDER");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity passes it to each entity.
     */
    private DaoSession daoSession;

    public MessageContactDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public MessageContactDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the keyword apart from the quoted table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted, which lets ORDER, an SQL keyword, serve as a column name.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_CONTACT\" (" + //
                "\"MESSAGE_ID\" TEXT," + // 0: messageId
                "\"CONTACT_EMAIL\" TEXT," + // 1: contactId
                "\"TYPE\" INTEGER," + // 2: role
                "\"ORDER\" INTEGER);"); // 3: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageContact entity) {
        // A statement is reused for many rows, so old values are cleared first; a null field is
        // then left unbound and SQLite stores NULL for it.
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            // Parameter indexes start at 1, so column ordinal n binds at n+1: messageId at 1,
            // order at 4.
            stmt.bindString(1, messageId);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(3, role);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(4, order);
        }
    }

    @Override
    protected void attachEntity(MessageContact entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public MessageContact readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; with offset 0, index 2 is
        // TYPE and becomes role.
        MessageContact entity = new MessageContact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // role
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // order
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageContact entity, int offset) {
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }

    /**
     * Returns null whatever rowId SQLite assigned, since the entity has no key field to hold it.
     */
    @Override
    protected Void updateKeyAfterInsert(MessageContact entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(MessageContact entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
