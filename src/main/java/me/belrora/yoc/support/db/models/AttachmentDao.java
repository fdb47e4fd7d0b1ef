/*
 * Maps Attachment entities to the ATTACHMENT table for greenDAO. bindValues writes an entity's ten
 * fields into a statement by column position, and the two readEntity methods read them back in the
 * same order. Columns and Properties share one numbering, 0 to 9, with _id at 0 as the key. After
 * a load, attachEntity gives the entity the session, which its refresh, update, delete and
 * related-record lookup need. queryByMessageKey lists the attachments whose MESSAGE_ID equals a
 * message key.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;


import java.util.List;

/** 
 * DAO for table "ATTACHMENT".
*/
public class AttachmentDao extends de.greenrobot.dao.AbstractDao<Attachment, Long> {

    public static final String TABLENAME = "ATTACHMENT";

    /**
     * Properties of entity Attachment, one per column.
     */
    public static class Properties {
        /**
         * The first argument is the column index used by readEntity; bindValues uses that index
         * plus one, because statement bindings start at 1.
         */
        public final static de.greenrobot.dao.Property rowId = new de.greenrobot.dao.Property(0, Long.class, "rowId", true, "_id");
        public final static de.greenrobot.dao.Property uid = new de.greenrobot.dao.Property(1, String.class, "uid", false, "UID");
        public final static de.greenrobot.dao.Property size = new de.greenrobot.dao.Property(2, Long.class, "size", false, "SIZE");
        public final static de.greenrobot.dao.Property folder = new de.greenrobot.dao.Property(3, String.class, "folder", false, "FOLDER");
        public final static de.greenrobot.dao.Property path = new de.greenrobot.dao.Property(4, String.class, "path", false, "PATH");
        public final static de.greenrobot.dao.Property flagged = new de.greenrobot.dao.Property(5, Boolean.class, "flagged", false, "FLAGGED");
        public final static de.greenrobot.dao.Property state = new de.greenrobot.dao.Property(6, Integer.class, "state", false, "STATE");
        public final static de.greenrobot.dao.Property seen = new de.greenrobot.dao.Property(7, Boolean.class, "seen", false, "SEEN");
        public final static de.greenrobot.dao.Property tag = new de.greenrobot.dao.Property(8, Integer.class, "tag", false, "TAG");
        /**
         * The Java property is label but the column is MESSAGE_ID, which holds the key of the
         * related Message.
         */
        public final static de.greenrobot.dao.Property messageKey = new de.greenrobot.dao.Property(9, String.class, "label", false, "MESSAGE_ID");
    }

    private DaoSession daoSession;

    public AttachmentDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public AttachmentDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ATTACHMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"UID\" TEXT," + // 1: uid
                "\"SIZE\" INTEGER," + // 2: size
                "\"FOLDER\" TEXT," + // 3: folder
                "\"PATH\" TEXT," + // 4: path
                "\"FLAGGED\" INTEGER," + // 5: flagged
                "\"STATE\" INTEGER," + // 6: state
                "\"SEEN\" INTEGER," + // 7: seen
                "\"TAG\" INTEGER," + // 8: tag
                "\"MESSAGE_ID\" TEXT);"); // 9: label
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTACHMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Attachment entity) {
        // The statement is reused, so without clearing, a null field would keep the previous
        // entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            // A null rowId leaves _id unbound, so the insert writes NULL and SQLite assigns the
            // next row id. updateKeyAfterInsert then copies that id into the entity.
            stmt.bindLong(1, rowId);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(3, size);
        }
 
        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(4, folder);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        Boolean flagged = entity.getFlagged();
        if (flagged != null) {
            // Booleans are stored as integers: true as 1 and false as 0.
            stmt.bindLong(6, flagged ? 1L: 0L);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(7, state);
        }
 
        Boolean seen = entity.getSeen();
        if (seen != null) {
            stmt.bindLong(8, seen ? 1L: 0L);
        }
 
        Integer tag = entity.getTag();
        if (tag != null) {
            stmt.bindLong(9, tag);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(10, label);
        }
    }

    @Override
    protected void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        // Without this, the loaded entity's own refresh, update and delete throw because its DAO
        // is null.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so _id is at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // A column value other than 0 reads as true, and a NULL column stays null instead of
        // becoming false.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // size
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // folder
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // flagged
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // state
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // seen
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // tag
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // label
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Refills an existing entity in place, with the same column order as the method above.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFolder(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFlagged(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSeen(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setTag(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLabel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    @Override
    protected Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // Stores the new row id in the entity so that later update or delete calls can find its
        // row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Attachment entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * Built on the first call and then reused; access is guarded by synchronizing on this DAO.
     */
    private de.greenrobot.dao.query.Query<Attachment> message_AttachmentsQuery;

    /** Internal query to resolve the "attachments" to-many relationship of Message. */
    public List<Attachment> queryByMessageKey(String messageKey) {
        synchronized (this) {
            if (message_AttachmentsQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<Attachment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.messageKey.eq(null));
                message_AttachmentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter on one thread
        // does not change another thread's query.
        de.greenrobot.dao.query.Query<Attachment> query = message_AttachmentsQuery.forCurrentThread();
        // Parameter 0 is the value of the MESSAGE_ID condition set up when the query was built, so
        // each call lists only rows with the given key.
        query.setParameter(0, messageKey);
        return query.list();
    }

}
