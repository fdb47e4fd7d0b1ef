/*
 * Maps Document objects to and from the twelve-column DOCUMENT table through greenDAO's
 * AbstractDao, keyed by a Long id in the _id column. bindValues copies each non-null field into
 * the statement by position. readKey and readEntity read the same positions back from a cursor
 * starting at offset, and updateKeyAfterInsert stores the new rowid on the entity. The Properties
 * ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus one) and the cursor
 * offsets follow one sequence, so adding or moving a column means changing all four together.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "DOCUMENT".
*/
public class DocumentDao extends de.greenrobot.dao.AbstractDao<Document, Long> {

    public static final String TABLENAME = "DOCUMENT";

    /**
     * Properties of entity Document, one per column.
     */
    public static class Properties {
        /**
         * id is the only property flagged as primary key, and it maps to the _id column.
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property name = new de.greenrobot.dao.Property(1, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property size = new de.greenrobot.dao.Property(2, Long.class, "size", false, "SIZE");
        public final static de.greenrobot.dao.Property date = new de.greenrobot.dao.Property(3, Long.class, "date", false, "DATE");
        public final static de.greenrobot.dao.Property filePath = new de.greenrobot.dao.Property(4, String.class, "filePath", false, "FILE_PATH");
        /**
         * downloaded and removed are Booleans stored as INTEGER 1 or 0.
         */
        public final static de.greenrobot.dao.Property downloaded = new de.greenrobot.dao.Property(5, Boolean.class, "downloaded", false, "DOWNLOADED");
        public final static de.greenrobot.dao.Property removed = new de.greenrobot.dao.Property(6, Boolean.class, "removed", false, "REMOVED");
        public final static de.greenrobot.dao.Property url = new de.greenrobot.dao.Property(7, String.class, "url", false, "URL");
        public final static de.greenrobot.dao.Property mimeType = new de.greenrobot.dao.Property(8, String.class, "mimeType", false, "MIME_TYPE");
        /**
         * cType is an Integer in an INTEGER column. It is bound with bindLong and read back with
         * getInt.
         */
        public final static de.greenrobot.dao.Property cType = new de.greenrobot.dao.Property(9, Integer.class, "cType", false, "C_TYPE");
        public final static de.greenrobot.dao.Property extra = new de.greenrobot.dao.Property(10, String.class, "extra", false, "EXTRA");
        public final static de.greenrobot.dao.Property type = new de.greenrobot.dao.Property(11, String.class, "type", false, "TYPE");
    }

    public DocumentDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public DocumentDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        // The session goes only to the superclass, and this class keeps no reference to it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out _id values that are not reused after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DOCUMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SIZE\" INTEGER," + // 2: size
                "\"DATE\" INTEGER," + // 3: date
                "\"FILE_PATH\" TEXT," + // 4: filePath
                "\"DOWNLOADED\" INTEGER," + // 5: downloaded
                "\"REMOVED\" INTEGER," + // 6: removed
                "\"URL\" TEXT," + // 7: url
                "\"MIME_TYPE\" TEXT," + // 8: mimeType
                "\"C_TYPE\" INTEGER," + // 9: cType
                "\"EXTRA\" TEXT," + // 10: extra
                "\"TYPE\" TEXT);"); // 11: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Document entity) {
        // Clearing sets every parameter to NULL first, so each null field skipped below is written
        // as NULL rather than a value from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id the _id parameter stays NULL, and SQLite assigns the next AUTOINCREMENT
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(3, size);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
 
        Boolean downloaded = entity.getDownloaded();
        if (downloaded != null) {
            // true binds 1 and false binds 0. For example, removed = false is stored as 0 at index
            // 7, while a null removed stays NULL.
            stmt.bindLong(6, downloaded ? 1L: 0L);
        }
 
        Boolean removed = entity.getRemoved();
        if (removed != null) {
            stmt.bindLong(7, removed ? 1L: 0L);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
 
        Integer cType = entity.getCType();
        if (cType != null) {
            // The Integer widens to long for bindLong at index 10, and readEntity reads it back
            // with getInt at offset+9.
            stmt.bindLong(10, cType);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(11, extra);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(12, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. A NULL _id yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // Builds a new Document from twelve consecutive columns, giving null for each NULL column.
        Document entity = new Document( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // size
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filePath
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // downloaded
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // removed
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mimeType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // cType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extra
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields back
        // to null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setRemoved(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMimeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setExtra(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected Long updateKeyAfterInsert(Document entity, long rowId) {
        // Copies the SQLite rowid into id, which for this INTEGER PRIMARY KEY is the _id value,
        // and returns the same value as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Document entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
