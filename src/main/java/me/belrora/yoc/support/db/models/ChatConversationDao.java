/*
 * Maps ChatConversation entities to the CHAT_CONVERSATION SQLite table for the greenDAO base
 * class, which calls the methods here: createTable and dropTable manage the schema, bindValues
 * fills the insert statement column by column, and readKey and the two readEntity methods turn
 * cursor rows back into keys or objects. Each column has the same position in the Properties
 * ordinals, the CREATE TABLE list, the 1-based bind indices and the cursor offsets, so adding or
 * moving a column means changing all four together. The text column CONVERSATION_ID is the primary
 * key, filled from getConversationKey. Booleans are stored as INTEGER 1 or 0, with SQL NULL for a
 * null field.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CHAT_CONVERSATION".
*/
public class ChatConversationDao extends de.greenrobot.dao.AbstractDao<ChatConversation, String> {

    /**
     * createTable and dropTable spell out this same name as a literal, so a rename must change all
     * three places.
     */
    public static final String TABLENAME = "CHAT_CONVERSATION";

    /**
     * Properties of entity ChatConversation, one per column.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, entity property name, primary-key flag and
         * column name, and the ordinal equals the column's position in the table, from 0 for the
         * key to 12 for the last column. The property name string is separate from the field name
         * in this class: nameProperty, for example, carries the name "subject" and the column
         * NAME.
         */
        public final static de.greenrobot.dao.Property conversationIdProperty = new de.greenrobot.dao.Property(0, String.class, "conversationKey", true, "CONVERSATION_ID");
        public final static de.greenrobot.dao.Property nameProperty = new de.greenrobot.dao.Property(1, String.class, "subject", false, "NAME");
        public final static de.greenrobot.dao.Property summaryProperty = new de.greenrobot.dao.Property(2, String.class, "summary", false, "SUMMARY");
        /**
         * unreadCount is an Integer in an INTEGER column; bindValues writes it with bindLong and
         * the readers take it back with getInt.
         */
        public final static de.greenrobot.dao.Property unreadCountProperty = new de.greenrobot.dao.Property(3, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static de.greenrobot.dao.Property mutedProperty = new de.greenrobot.dao.Property(4, Boolean.class, "muted", false, "MUTED");
        public final static de.greenrobot.dao.Property snippetProperty = new de.greenrobot.dao.Property(5, String.class, "snippet", false, "SNIPPET");
        public final static de.greenrobot.dao.Property createTimestampProperty = new de.greenrobot.dao.Property(6, Long.class, "createdAt", false, "CREATE_TIMESTAMP");
        public final static de.greenrobot.dao.Property updateTimestampProperty = new de.greenrobot.dao.Property(7, Long.class, "updatedAt", false, "UPDATE_TIMESTAMP");
        public final static de.greenrobot.dao.Property memberIdsProperty = new de.greenrobot.dao.Property(8, String.class, "participantEmails", false, "MEMBER_IDS");
        public final static de.greenrobot.dao.Property ownerIdProperty = new de.greenrobot.dao.Property(9, String.class, "ownerEmail", false, "OWNER_ID");
        public final static de.greenrobot.dao.Property pinnedProperty = new de.greenrobot.dao.Property(10, Boolean.class, "pinned", false, "PINNED");
        public final static de.greenrobot.dao.Property archivedProperty = new de.greenrobot.dao.Property(11, Boolean.class, "archived", false, "ARCHIVED");
        public final static de.greenrobot.dao.Property lastMessageIdProperty = new de.greenrobot.dao.Property(12, String.class, "lastMessageId", false, "LAST_MESSAGE_ID");
    }

    /**
     * The two-argument constructor stores this session and attachEntity hands it to each entity;
     * the config-only constructor leaves it null.
     */
    private DaoSession daoSession;

    public ChatConversationDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public ChatConversationDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty prefix this is a plain CREATE TABLE, which fails if the table already
        // exists; IF NOT EXISTS makes that case a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The position of a column in this list sets its bind index (position + 1) and its cursor
        // offset (position). Only CONVERSATION_ID is NOT NULL, so every other column accepts NULL
        // for a null field.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONVERSATION\" (" + //
                "\"CONVERSATION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: conversationKey
                "\"NAME\" TEXT," + // 1: subject
                "\"SUMMARY\" TEXT," + // 2: summary
                "\"UNREAD_COUNT\" INTEGER," + // 3: unreadCount
                "\"MUTED\" INTEGER," + // 4: muted
                "\"SNIPPET\" TEXT," + // 5: snippet
                "\"CREATE_TIMESTAMP\" INTEGER," + // 6: createdAt
                "\"UPDATE_TIMESTAMP\" INTEGER," + // 7: updatedAt
                "\"MEMBER_IDS\" TEXT," + // 8: participantEmails
                "\"OWNER_ID\" TEXT," + // 9: ownerEmail
                "\"PINNED\" INTEGER," + // 10: pinned
                "\"ARCHIVED\" INTEGER," + // 11: archived
                "\"LAST_MESSAGE_ID\" TEXT);"); // 12: lastMessageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatConversation entity) {
        // Bindings persist on a statement, so clearing them first means each null field below
        // inserts NULL and not a value left from the statement's previous use. A null conversation
        // key leaves parameter 1 NULL, which the NOT NULL primary key rejects.
        stmt.clearBindings();
 
        String conversationKey = entity.getConversationKey();
        if (conversationKey != null) {
            stmt.bindString(1, conversationKey);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(2, subject);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(4, unreadCount);
        }
 
        Boolean muted = entity.isMuted();
        if (muted != null) {
            // A true value is written as 1 and false as 0. A null Boolean skips the bind and stays
            // NULL, so the column keeps three states.
            stmt.bindLong(5, muted ? 1L: 0L);
        }
 
        String snippet = entity.getSnippet();
        if (snippet != null) {
            stmt.bindString(6, snippet);
        }
 
        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt);
        }
 
        String participantEmails = entity.getParticipantEmails();
        if (participantEmails != null) {
            stmt.bindString(9, participantEmails);
        }
 
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(10, ownerEmail);
        }
 
        Boolean pinned = entity.isPinned();
        if (pinned != null) {
            stmt.bindLong(11, pinned ? 1L: 0L);
        }
 
        Boolean archived = entity.isArchived();
        if (archived != null) {
            stmt.bindLong(12, archived ? 1L: 0L);
        }
 
        String lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindString(13, lastMessageId);
        }
    }

    @Override
    protected void attachEntity(ChatConversation entity) {
        super.attachEntity(entity);
        // This runs after the base class's own attach step and passes this DAO's session to the
        // entity; that session is null if the DAO came from the config-only constructor.
        entity.attach(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, which is where this entity's columns start in the
        // cursor row; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ChatConversation readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 13 consecutive columns starting at offset, in table order. Each
        // NULL becomes a null field, and a boolean column reads true when its short value is
        // non-zero, so a stored 1 gives true and 0 gives false.
        ChatConversation entity = new ChatConversation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // conversationKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subject
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unreadCount
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // muted
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // snippet
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // createdAt
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updatedAt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // participantEmails
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ownerEmail
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // pinned
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // archived
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // lastMessageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatConversation entity, int offset) {
        // Overwrites every field of an existing entity in place from the same column layout; a
        // NULL column sets its field to null.
        entity.setConversationKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubject(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnreadCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMuted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSnippet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdatedAt(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setParticipantEmails(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwnerEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPinned(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setArchived(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLastMessageId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    @Override
    protected String updateKeyAfterInsert(ChatConversation entity, long rowId) {
        // The rowId that SQLite assigned is ignored because the key is a text column the entity
        // already supplies, so the entity's own key is returned unchanged.
        return entity.getConversationKey();
    }

    @Override
    public String getKey(ChatConversation entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getConversationKey();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
