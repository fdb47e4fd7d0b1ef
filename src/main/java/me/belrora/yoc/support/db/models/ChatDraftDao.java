/*
 * Maps ChatDraft entities, a text keyed by conversation id, to the two-column CHAT_DRAFT table for
 * the greenDAO base class. bindValues writes the key and the text, and readKey and the readEntity
 * methods read them back from a cursor at a given offset. Unlike the conversation and message
 * DAOs, it keeps no session of its own and attaches none to its entities.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CHAT_DRAFT".
*/
public class ChatDraftDao extends de.greenrobot.dao.AbstractDao<ChatDraft, String> {

    public static final String TABLENAME = "CHAT_DRAFT";

    /**
     * Properties of entity ChatDraft, one per column.
     */
    public static class Properties {
        public final static de.greenrobot.dao.Property conversationId = new de.greenrobot.dao.Property(0, String.class, "conversationId", true, "CONVERSATION_ID");
        public final static de.greenrobot.dao.Property text = new de.greenrobot.dao.Property(1, String.class, "text", false, "TEXT");
    }

    public ChatDraftDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public ChatDraftDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CONVERSATION_ID is the primary key here, so the table holds at most one draft per
        // conversation id; the column of the same name in CHAT_MESSAGE is not a key.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_DRAFT\" (" + //
                "\"CONVERSATION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: conversationId
                "\"TEXT\" TEXT);"); // 1: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_DRAFT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatDraft entity) {
        // Clearing the bindings first makes a null text insert NULL and not a leftover value. A
        // null id leaves the NOT NULL key unbound, and the insert fails.
        stmt.clearBindings();
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(1, conversationId);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ChatDraft readEntity(Cursor cursor, int offset) {
        // Column 0 is the id and column 1 is the text, both read relative to offset; a NULL column
        // gives null.
        ChatDraft entity = new ChatDraft( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // conversationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // text
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatDraft entity, int offset) {
        entity.setConversationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected String updateKeyAfterInsert(ChatDraft entity, long rowId) {
        // The rowId is ignored, and the text key supplied by the entity is returned unchanged.
        return entity.getConversationId();
    }

    @Override
    public String getKey(ChatDraft entity) {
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
