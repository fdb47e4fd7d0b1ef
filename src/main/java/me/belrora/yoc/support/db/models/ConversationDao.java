/*
 * Maps Conversation objects to and from rows of the CONVERSATION table through greenDAO's
 * AbstractDao, keyed by a Long conversationId stored in the _id column. createTable and dropTable
 * manage the schema. bindValues writes an entity's fields into a prepared statement, and readKey
 * and the two readEntity methods read them back from a cursor starting at a given column offset.
 * The ordinals in Properties, the CREATE TABLE column order, the bind indexes and the cursor
 * offsets follow one sequence and must change together. After an insert, updateKeyAfterInsert
 * copies the new rowid onto the entity, and attachEntity hands each entity the session kept from
 * the constructor.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CONVERSATION".
*/
public class ConversationDao extends de.greenrobot.dao.AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation, one per column.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the column's position, so id at ordinal 0 is read at cursor offset+0 and
         * bound at statement index 1.
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "conversationId", true, "_id");
        public final static de.greenrobot.dao.Property archived = new de.greenrobot.dao.Property(1, Boolean.class, "archived", false, "ARCHIVED");
        public final static de.greenrobot.dao.Property topic = new de.greenrobot.dao.Property(2, String.class, "topic", false, "TOPIC");
        public final static de.greenrobot.dao.Property lastSentAt = new de.greenrobot.dao.Property(3, Long.class, "lastSentAt", false, "LAST_SENT_AT");
        public final static de.greenrobot.dao.Property muted = new de.greenrobot.dao.Property(4, Boolean.class, "muted", false, "MUTED");
        public final static de.greenrobot.dao.Property label = new de.greenrobot.dao.Property(5, String.class, "label", false, "LABEL");
        /**
         * The Java field is latestMessageId, but the entity property is lastMessageId and the
         * column is LAST_MESSAGE_ID.
         */
        public final static de.greenrobot.dao.Property latestMessageId = new de.greenrobot.dao.Property(6, String.class, "lastMessageId", false, "LAST_MESSAGE_ID");
    }

    /**
     * Null when built with the config-only constructor, in which case attachEntity passes null to
     * each entity.
     */
    private DaoSession daoSession;

    public ConversationDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public ConversationDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run against a database that already has the table without an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: conversationId
                "\"ARCHIVED\" INTEGER," + // 1: archived
                "\"TOPIC\" TEXT," + // 2: topic
                "\"LAST_SENT_AT\" INTEGER," + // 3: lastSentAt
                "\"MUTED\" INTEGER," + // 4: muted
                "\"LABEL\" TEXT," + // 5: label
                "\"LAST_MESSAGE_ID\" TEXT);"); // 6: lastMessageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Clearing first sets every parameter to NULL, so a field skipped below as null is written
        // as NULL rather than a value left from an earlier binding of this statement.
        stmt.clearBindings();
 
        Long conversationId = entity.getConversationId();
        // With a null id the _id parameter stays NULL, and SQLite assigns the next AUTOINCREMENT
        // rowid.
        if (conversationId != null) {
            stmt.bindLong(1, conversationId);
        }
 
        Boolean archived = entity.isArchived();
        if (archived != null) {
            // Booleans are stored as INTEGER 1 or 0, so archived = true binds 1 at index 2, and a
            // null archived leaves the column NULL.
            stmt.bindLong(2, archived ? 1L: 0L);
        }
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(3, topic);
        }
 
        Long lastSentAt = entity.getLastSentAt();
        if (lastSentAt != null) {
            stmt.bindLong(4, lastSentAt);
        }
 
        Boolean muted = entity.isMuted();
        if (muted != null) {
            stmt.bindLong(5, muted ? 1L: 0L);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(6, label);
        }
 
        String lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindString(7, lastMessageId);
        }
    }

    @Override
    protected void attachEntity(Conversation entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which can be past other
        // columns in a joined query. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // conversationId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // archived
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // topic
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastSentAt
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // muted
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // label
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // lastMessageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Overwrites every field of an existing instance in place, setting fields back to null
        // where the column is NULL.
        entity.setConversationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArchived(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setTopic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastSentAt(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMuted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLabel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastMessageId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId is the rowid SQLite returned for the insert, which for this INTEGER PRIMARY KEY is
        // the _id value. A first insert into a never-used table gives 1.
        entity.setConversationId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getConversationId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
