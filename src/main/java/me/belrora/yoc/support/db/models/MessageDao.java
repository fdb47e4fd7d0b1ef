/*
 * Maps Message entities to the MESSAGE table for greenDAO. It creates and drops the table, binds
 * an entity's 23 fields to statement parameters, and reads them back from cursor columns that
 * start at a given offset. Reads that need related objects go through one cached SELECT that
 * left-joins the quoted message, the conversation and the sender contact. readRow then splits each
 * joined row into blocks by column count. loadByKey, readAll and queryRaw all read through that
 * joined path, which needs the DaoSession that only the two-argument constructor stores.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends de.greenrobot.dao.AbstractDao<Message, String> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message, one per column.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. readEntity reads it at offset plus that
         * number, and bindValues binds it at that number plus one. messageId alone passes true,
         * marking it as the primary key that readKey and getKey return.
         */
        public final static de.greenrobot.dao.Property messageId = new de.greenrobot.dao.Property(0, String.class, "messageId", true, "MESSAGE_ID");
        public final static de.greenrobot.dao.Property uid = new de.greenrobot.dao.Property(1, String.class, "uid", false, "UID");
        public final static de.greenrobot.dao.Property type = new de.greenrobot.dao.Property(2, Integer.class, "type", false, "TYPE");
        public final static de.greenrobot.dao.Property folder = new de.greenrobot.dao.Property(3, String.class, "folder", false, "FOLDER");
        public final static de.greenrobot.dao.Property size = new de.greenrobot.dao.Property(4, Long.class, "size", false, "SIZE");
        public final static de.greenrobot.dao.Property state = new de.greenrobot.dao.Property(5, Integer.class, "state", false, "STATE");
        public final static de.greenrobot.dao.Property subject = new de.greenrobot.dao.Property(6, String.class, "subject", false, "SUBJECT");
        public final static de.greenrobot.dao.Property extractedSubject = new de.greenrobot.dao.Property(7, String.class, "extractedSubject", false, "EXTRACTED_SUBJECT");
        public final static de.greenrobot.dao.Property snippet = new de.greenrobot.dao.Property(8, String.class, "snippet", false, "SNIPPET");
        public final static de.greenrobot.dao.Property messageHtmlBodyPath = new de.greenrobot.dao.Property(9, String.class, "messageHtmlBodyPath", false, "MESSAGE_HTML_BODY_PATH");
        public final static de.greenrobot.dao.Property messagePlainBodyPath = new de.greenrobot.dao.Property(10, String.class, "messagePlainBodyPath", false, "MESSAGE_PLAIN_BODY_PATH");
        public final static de.greenrobot.dao.Property tag = new de.greenrobot.dao.Property(11, Integer.class, "tag", false, "TAG");
        public final static de.greenrobot.dao.Property hasAttachments = new de.greenrobot.dao.Property(12, Boolean.class, "hasAttachments", false, "HAS_ATTACHMENTS");
        public final static de.greenrobot.dao.Property senderNames = new de.greenrobot.dao.Property(13, String.class, "senderNames", false, "SENDER_NAMES");
        public final static de.greenrobot.dao.Property errorMessage = new de.greenrobot.dao.Property(14, String.class, "errorMessage", false, "ERROR_MESSAGE");
        public final static de.greenrobot.dao.Property sourceId = new de.greenrobot.dao.Property(15, String.class, "sourceId", false, "SOURCE_ID");
        public final static de.greenrobot.dao.Property sentDate = new de.greenrobot.dao.Property(16, Long.class, "sentDate", false, "SENT_DATE");
        public final static de.greenrobot.dao.Property seen = new de.greenrobot.dao.Property(17, Boolean.class, "seen", false, "SEEN");
        /**
         * The Java field is isAppSent, but the column stays IS_BELRORA_SENT. Renaming the column
         * would stop it matching tables already created under that name.
         */
        public final static de.greenrobot.dao.Property isAppSent = new de.greenrobot.dao.Property(18, Boolean.class, "isBelroraSent", false, "IS_BELRORA_SENT");
        public final static de.greenrobot.dao.Property messageHtmlBodyProcessed = new de.greenrobot.dao.Property(19, Boolean.class, "messageHtmlBodyProcessed", false, "MESSAGE_HTML_BODY_PROCESSED");
        public final static de.greenrobot.dao.Property quotedMessageId = new de.greenrobot.dao.Property(20, String.class, "quotedMessageId", false, "QUOTED_MESSAGE_ID");
        public final static de.greenrobot.dao.Property conversationId = new de.greenrobot.dao.Property(21, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static de.greenrobot.dao.Property senderEmail = new de.greenrobot.dao.Property(22, String.class, "senderEmail", false, "SENDER_EMAIL");
    }

    /**
     * Set only by the two-argument constructor. getSelectSql, readRow and attachEntity all
     * dereference it, so those paths need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Joined SELECT, built on the first getSelectSql call and reused after that. It ends with a
     * space so that callers can append a WHERE clause straight onto it.
     */
    private String selectSql;

    public MessageDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public MessageDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, the bindValues indices and the
        // readEntity offsets. MESSAGE_ID is the only NOT NULL column and serves as the text
        // primary key. Boolean fields are stored as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: messageId
                "\"UID\" TEXT," + // 1: uid
                "\"TYPE\" INTEGER," + // 2: type
                "\"FOLDER\" TEXT," + // 3: folder
                "\"SIZE\" INTEGER," + // 4: size
                "\"STATE\" INTEGER," + // 5: state
                "\"SUBJECT\" TEXT," + // 6: subject
                "\"EXTRACTED_SUBJECT\" TEXT," + // 7: extractedSubject
                "\"SNIPPET\" TEXT," + // 8: snippet
                "\"MESSAGE_HTML_BODY_PATH\" TEXT," + // 9: messageHtmlBodyPath
                "\"MESSAGE_PLAIN_BODY_PATH\" TEXT," + // 10: messagePlainBodyPath
                "\"TAG\" INTEGER," + // 11: tag
                "\"HAS_ATTACHMENTS\" INTEGER," + // 12: hasAttachments
                "\"SENDER_NAMES\" TEXT," + // 13: senderNames
                "\"ERROR_MESSAGE\" TEXT," + // 14: errorMessage
                "\"SOURCE_ID\" TEXT," + // 15: sourceId
                "\"SENT_DATE\" INTEGER," + // 16: sentDate
                "\"SEEN\" INTEGER," + // 17: seen
                "\"IS_BELRORA_SENT\" INTEGER," + // 18: isAppSent
                "\"MESSAGE_HTML_BODY_PROCESSED\" INTEGER," + // 19: messageHtmlBodyProcessed
                "\"QUOTED_MESSAGE_ID\" TEXT," + // 20: quotedMessageId
                "\"CONVERSATION_ID\" INTEGER," + // 21: conversationId
                "\"SENDER_EMAIL\" TEXT);"); // 22: senderEmail
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values. Every
        // null field below is then simply skipped, and SQLite treats an unbound parameter as NULL.
        stmt.clearBindings();
 
        // Statement parameters are one-based, so each field binds at its Properties ordinal plus
        // one: messageId at 1, uid at 2, and so on up to senderEmail at 23.
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        // The Integer widens to long for bindLong. readEntity narrows it back with getInt.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(4, folder);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(6, state);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(7, subject);
        }
 
        String extractedSubject = entity.getExtractedSubject();
        if (extractedSubject != null) {
            stmt.bindString(8, extractedSubject);
        }
 
        String snippet = entity.getSnippet();
        if (snippet != null) {
            stmt.bindString(9, snippet);
        }
 
        String messageHtmlBodyPath = entity.getMessageHtmlBodyPath();
        if (messageHtmlBodyPath != null) {
            stmt.bindString(10, messageHtmlBodyPath);
        }
 
        String messagePlainBodyPath = entity.getMessagePlainBodyPath();
        if (messagePlainBodyPath != null) {
            stmt.bindString(11, messagePlainBodyPath);
        }
 
        Integer tag = entity.getTag();
        if (tag != null) {
            stmt.bindLong(12, tag);
        }
 
        // Booleans are stored as 1 or 0, and a null Boolean is left as NULL. True, false and
        // unknown therefore each survive a round trip through readEntity.
        Boolean hasAttachments = entity.getHasAttachments();
        if (hasAttachments != null) {
            stmt.bindLong(13, hasAttachments ? 1L: 0L);
        }
 
        String senderNames = entity.getSenderNames();
        if (senderNames != null) {
            stmt.bindString(14, senderNames);
        }
 
        String errorMessage = entity.getErrorMessage();
        if (errorMessage != null) {
            stmt.bindString(15, errorMessage);
        }
 
        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(16, sourceId);
        }
 
        Long sentDate = entity.getSentDate();
        if (sentDate != null) {
            stmt.bindLong(17, sentDate);
        }
 
        Boolean seen = entity.getSeen();
        if (seen != null) {
            stmt.bindLong(18, seen ? 1L: 0L);
        }
 
        Boolean isAppSent = entity.getIsAppSent();
        if (isAppSent != null) {
            // Index 19 is the IS_BELRORA_SENT column, the column behind the isAppSent getter.
            stmt.bindLong(19, isAppSent ? 1L: 0L);
        }
 
        Boolean messageHtmlBodyProcessed = entity.getMessageHtmlBodyProcessed();
        if (messageHtmlBodyProcessed != null) {
            stmt.bindLong(20, messageHtmlBodyProcessed ? 1L: 0L);
        }
 
        String quotedMessageId = entity.getQuotedMessageId();
        if (quotedMessageId != null) {
            stmt.bindString(21, quotedMessageId);
        }
 
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(22, conversationId);
        }
 
        String senderEmail = entity.getSenderEmail();
        if (senderEmail != null) {
            stmt.bindString(23, senderEmail);
        }
    }

    /**
     * Runs the base-class attach first, then gives the entity this DAO's session.
     */
    protected void attachEntity(Message entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Reads only the messageId column at the offset and returns null when that column is NULL.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Reads one entity whose columns start at offset, so the same code can read any block of a
     * wider joined row. Argument order must follow the Message constructor. Booleans treat any
     * nonzero value as true, and a NULL column gives null rather than false.
     */
    public Message readEntity(Cursor cursor, int offset) {
        // Each argument reads column offset+n, where n is the Properties ordinal. For example,
        // with offset 23, the quoted-message block in readRow, uid is read from column 24 and
        // senderEmail from column 45.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // folder
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // size
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // state
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subject
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extractedSubject
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // snippet
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // messageHtmlBodyPath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // messagePlainBodyPath
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // tag
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // hasAttachments
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // senderNames
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // errorMessage
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sourceId
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // sentDate
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // seen
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isAppSent
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // messageHtmlBodyProcessed
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // quotedMessageId
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // conversationId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // senderEmail
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Fills an existing entity using the same column mapping as the constructor version above.
        // Every setter runs, so a NULL column clears whatever value the entity held before.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFolder(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSubject(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtractedSubject(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSnippet(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMessageHtmlBodyPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessagePlainBodyPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTag(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setHasAttachments(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setSenderNames(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setErrorMessage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSourceId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSentDate(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setSeen(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setIsAppSent(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setMessageHtmlBodyProcessed(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setQuotedMessageId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setConversationId(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setSenderEmail(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    @Override
    protected String updateKeyAfterInsert(Message entity, long rowId) {
        // The rowId is ignored because the key is the text MESSAGE_ID that the entity already
        // carries, not the SQLite rowid.
        return entity.getMessageId();
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public String getKey(Message entity) {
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
    
    /**
     * The column blocks are appended in the order T, T0, T1, T2, which readRow relies on when it
     * computes its offsets. Left joins keep messages that have no quoted message, conversation or
     * sender; the missing blocks come back as NULL columns.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            de.greenrobot.dao.internal.SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // T0 is the MESSAGE table joined a second time, with columns taken from the session's
            // MessageDao, so the quoted message reads with the same mapping as the main one.
            de.greenrobot.dao.internal.SqlUtils.appendColumns(builder, "T0", daoSession.getMessageDao().getAllColumns());
            builder.append(',');
            de.greenrobot.dao.internal.SqlUtils.appendColumns(builder, "T1", daoSession.getConversationDao().getAllColumns());
            builder.append(',');
            de.greenrobot.dao.internal.SqlUtils.appendColumns(builder, "T2", daoSession.getContactDao().getAllColumns());
            builder.append(" FROM MESSAGE T");
            // The quoted message is matched on its MESSAGE_ID, the conversation on its _id, and
            // the sender contact on its EMAIL.
            builder.append(" LEFT JOIN MESSAGE T0 ON T.\"QUOTED_MESSAGE_ID\"=T0.\"MESSAGE_ID\"");
            builder.append(" LEFT JOIN CONVERSATION T1 ON T.\"CONVERSATION_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN CONTACT T2 ON T.\"SENDER_EMAIL\"=T2.\"EMAIL\"");
            // The trailing space lets loadByKey and queryRaw append "WHERE ..." without adding
            // their own separator.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /**
     * Each block starts where the previous ones end. With 23 entries in getAllColumns(), the quoted message
     * starts at offset 23 and the conversation at 46.
     */
    protected Message readRow(Cursor cursor, boolean lock) {
        // The main message sits in columns 0 to 22 and is read with the caller's lock flag. The
        // joined blocks are read with loadCurrentOther, which takes no lock flag.
        Message entity = (Message)loadCurrent(cursor, 0, lock);

        int offset = getAllColumns().length;
        Message messageRef = (Message)loadCurrentOther(daoSession.getMessageDao(), cursor, offset);
        // The setter runs whether or not the left join matched a quoted message.
        entity.setQuotedMessage(messageRef);

        offset += daoSession.getMessageDao().getAllColumns().length;
        Conversation conversation = (Conversation)loadCurrentOther(daoSession.getConversationDao(), cursor, offset);
        entity.setConversation(conversation);

        // The contact block starts after the conversation's columns, and its width comes from the
        // session's ConversationDao. The order of these steps must match the order of the
        // appendColumns calls in getSelectSql.
        offset += daoSession.getConversationDao().getAllColumns().length;
        Contact contact = (Contact)loadCurrentOther(daoSession.getContactDao(), cursor, offset);
        entity.setSender(contact);

        return entity;
    }

    /**
     * Loads a single message by key, together with its quoted message, conversation and sender.
     *
     * @throws IllegalStateException if more than one row matches the key.
     */
    public Message loadByKey(String key) {
        // The WHERE clause below binds exactly one argument, so the entity must have a single key
        // column.
        assertSinglePk();
        // A null key returns null without querying. Otherwise the key is the only selection
        // argument.
        if(key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Adds an equality test with a ? placeholder on T's key column, and the key argument
            // fills that placeholder.
            de.greenrobot.dao.internal.SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            Cursor cursor = db.rawQuery(sql, new String[] {key.toString()});
            try {
                // If no row matches, moveToFirst returns false and the method returns null. If the
                // joined query returns two rows, isLast is false after moveToFirst, and the
                // exception reports a count of 2.
                boolean available = cursor.moveToFirst();
                if (available) {
                    if (!cursor.isLast()) {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                    // Passes true so that loadCurrent takes the lock itself for this single row.
                    return readRow(cursor, true);
                } else {
                    return null;
                }
            } finally {
                // The cursor is closed on every exit, including when the exception above is
                // thrown.
                cursor.close();
            }

        } else {
            return null;
        }
    }    
    
    /**
     * Reads all rows of the cursor, including the joined entities.
     */
    public List<Message> readAll(Cursor cursor) {
        // The row count both presizes the list and reserves room in the identity scope, when one
        // exists.
        int count = cursor.getCount();
        List<Message> list = new ArrayList<>(count);

        // An empty cursor makes moveToFirst false, so the method returns an empty list and never
        // locks the scope.
        if (cursor.moveToFirst()) {
            if(identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            // identityScope.unlock() in the finally runs only after identityScope.lock() has run, so
            // the two stay paired even when a row fails to read.
            try {
                do {
                    // Passes false because the scope lock, when there is a scope, is already held
                    // for the whole loop.
                    list.add(readRow(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if(identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Takes ownership of the cursor and closes it even if reading a row throws.
     */
    protected List<Message> readAllAndClose(Cursor cursor) {
        try {
            return readAll(cursor);
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Runs the joined select with the given WHERE clause and returns all results.
     */
    public List<Message> queryRaw(String where, String... selectionArgs) {
        // The where text is appended directly after the joined SELECT. It should start with
        // "WHERE" or another clause and refer to columns through the T alias, for example
        // queryRaw("WHERE T.\"FOLDER\"=?", folder), with one selection argument for each ?
        // placeholder.
        return readAllAndClose(db.rawQuery(getSelectSql() + where, selectionArgs));
    }

}
