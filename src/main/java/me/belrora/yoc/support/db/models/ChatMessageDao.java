/*
 * Maps ChatMessage entities to the CHAT_MESSAGE table through the greenDAO base class, which calls
 * createTable and dropTable for the schema, bindValues for inserts, and readKey and readEntity to
 * turn cursor rows into keys or objects. Each message is keyed by its text MESSAGE_ID and has a
 * CONVERSATION_ID column that carries no key or constraint. Column positions must agree across the
 * Properties ordinals, the CREATE TABLE list, the 1-based bind indices and the cursor offsets.
 * attachEntity hands the stored session to each entity that the base class attaches.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CHAT_MESSAGE".
*/
public class ChatMessageDao extends de.greenrobot.dao.AbstractDao<ChatMessage, String> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage, one per column.
     */
    public static class Properties {
        public final static de.greenrobot.dao.Property messageId = new de.greenrobot.dao.Property(0, String.class, "messageId", true, "MESSAGE_ID");
        /**
         * The entity property sentAt is stored in the column TIMESTAMP, so any SQL written by hand
         * must use TIMESTAMP.
         */
        public final static de.greenrobot.dao.Property timestamp = new de.greenrobot.dao.Property(1, Long.class, "sentAt", false, "TIMESTAMP");
        public final static de.greenrobot.dao.Property body = new de.greenrobot.dao.Property(2, String.class, "body", false, "BODY");
        public final static de.greenrobot.dao.Property recipientEmail = new de.greenrobot.dao.Property(3, String.class, "recipientEmail", false, "RECIPIENT_EMAIL");
        public final static de.greenrobot.dao.Property senderEmail = new de.greenrobot.dao.Property(4, String.class, "senderEmail", false, "SENDER_EMAIL");
        public final static de.greenrobot.dao.Property state = new de.greenrobot.dao.Property(5, Integer.class, "state", false, "STATE");
        public final static de.greenrobot.dao.Property read = new de.greenrobot.dao.Property(6, Boolean.class, "read", false, "READ");
        public final static de.greenrobot.dao.Property threadTag = new de.greenrobot.dao.Property(7, String.class, "threadTag", false, "THREAD_TAG");
        public final static de.greenrobot.dao.Property flagged = new de.greenrobot.dao.Property(8, Boolean.class, "flagged", false, "FLAGGED");
        public final static de.greenrobot.dao.Property conversationId = new de.greenrobot.dao.Property(9, String.class, "conversationId", false, "CONVERSATION_ID");
    }

    /**
     * Null when the config-only constructor was used; otherwise attachEntity passes it to each
     * attached entity.
     */
    private DaoSession daoSession;

    public ChatMessageDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public ChatMessageDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only MESSAGE_ID is NOT NULL. CONVERSATION_ID is a plain text column with no foreign key,
        // so SQLite does not check that a matching conversation row exists.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" + //
                "\"MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: messageId
                "\"TIMESTAMP\" INTEGER," + // 1: sentAt
                "\"BODY\" TEXT," + // 2: body
                "\"RECIPIENT_EMAIL\" TEXT," + // 3: recipientEmail
                "\"SENDER_EMAIL\" TEXT," + // 4: senderEmail
                "\"STATE\" INTEGER," + // 5: state
                "\"READ\" INTEGER," + // 6: read
                "\"THREAD_TAG\" TEXT," + // 7: threadTag
                "\"FLAGGED\" INTEGER," + // 8: flagged
                "\"CONVERSATION_ID\" TEXT);"); // 9: conversationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is set; otherwise, dropping a table that does not
        // exist fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        // Bindings persist on a statement, so they are cleared first and each null field then
        // inserts NULL. A null message id leaves parameter 1 NULL, which the NOT NULL key rejects.
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
 
        Long sentAt = entity.getSentAt();
        if (sentAt != null) {
            // sentAt is written as the raw long the entity holds, with no unit conversion here.
            stmt.bindLong(2, sentAt);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(3, body);
        }
 
        String recipientEmail = entity.getRecipientEmail();
        if (recipientEmail != null) {
            stmt.bindString(4, recipientEmail);
        }
 
        String senderEmail = entity.getSenderEmail();
        if (senderEmail != null) {
            stmt.bindString(5, senderEmail);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            // The Integer state widens to long for binding and is read back with getInt.
            stmt.bindLong(6, state);
        }
 
        Boolean read = entity.isRead();
        if (read != null) {
            // read and flagged are written as 1 or 0, and a null Boolean leaves NULL, so each
            // column keeps three states.
            stmt.bindLong(7, read ? 1L: 0L);
        }
 
        String threadTag = entity.getThreadTag();
        if (threadTag != null) {
            stmt.bindString(8, threadTag);
        }
 
        Boolean flagged = entity.isFlagged();
        if (flagged != null) {
            stmt.bindLong(9, flagged ? 1L: 0L);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(10, conversationId);
        }
    }

    @Override
    protected void attachEntity(ChatMessage entity) {
        super.attachEntity(entity);
        // The base class's attach step runs first, and then the entity receives this DAO's
        // session.
        entity.attach(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the key column at offset is read; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // Reads ten columns, from offset to offset + 9, in table order. NULL columns give null
        // fields, and a boolean column reads true when its short value is non-zero, so 1 gives
        // true and 0 gives false.
        ChatMessage entity = new ChatMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sentAt
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // body
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recipientEmail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // senderEmail
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // state
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // read
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // threadTag
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // flagged
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // conversationId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        // Refills an existing entity in place from the same ten columns, overwriting every field,
        // with null where a column is NULL.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSentAt(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBody(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecipientEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSenderEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setThreadTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFlagged(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setConversationId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    @Override
    protected String updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // The rowId is ignored because the key is the entity's own text id.
        return entity.getMessageId();
    }

    @Override
    public String getKey(ChatMessage entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getMessageId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
