/*
 * Maps Contact entities to the 17-column CONTACT table for the greenDAO base class. createTable
 * and dropTable manage the schema, bindValues fills the insert statement, and readKey and the two
 * readEntity methods turn cursor rows back into keys or contacts. The e-mail is the text primary
 * key, counts and times are INTEGER columns, and isUser and isDelete are stored as 1 or 0, with
 * NULL for a null field. A column's position must agree across the Properties ordinals, the CREATE
 * TABLE list, the 1-based bind indices, the cursor offsets and the order of the Contact
 * constructor's parameters. The session given to the constructor goes to the base class and is not
 * kept here.
 */
package me.belrora.yoc.support.db.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CONTACT".
*/
public class ContactDao extends de.greenrobot.dao.AbstractDao<Contact, String> {

    /**
     * createTable and dropTable spell out the same name as a literal, so a rename must change all
     * three places.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact, one per column.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, entity property name, primary-key flag and
         * column name, and the ordinal is the column's position, from 0 for EMAIL to 16 for EXTRA.
         * Contact's query helpers pass these objects to the query builder; for example, name is
         * used to sort by the NAME column.
         */
        public final static de.greenrobot.dao.Property email = new de.greenrobot.dao.Property(0, String.class, "email", true, "EMAIL");
        public final static de.greenrobot.dao.Property name = new de.greenrobot.dao.Property(1, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property nickname = new de.greenrobot.dao.Property(2, String.class, "nickname", false, "NICKNAME");
        /**
         * The Boolean properties here map to INTEGER columns that hold 1 or 0.
         */
        public final static de.greenrobot.dao.Property isUser = new de.greenrobot.dao.Property(3, Boolean.class, "isUser", false, "IS_USER");
        public final static de.greenrobot.dao.Property isDelete = new de.greenrobot.dao.Property(4, Boolean.class, "isDelete", false, "IS_DELETE");
        /**
         * queryAllSorted orders contacts by this column, in descending order.
         */
        public final static de.greenrobot.dao.Property weight = new de.greenrobot.dao.Property(5, Long.class, "weight", false, "WEIGHT");
        public final static de.greenrobot.dao.Property lastSync = new de.greenrobot.dao.Property(6, Long.class, "lastSync", false, "LAST_SYNC");
        public final static de.greenrobot.dao.Property fromCount = new de.greenrobot.dao.Property(7, Integer.class, "fromCount", false, "FROM_COUNT");
        public final static de.greenrobot.dao.Property fromUpdated = new de.greenrobot.dao.Property(8, Long.class, "fromUpdated", false, "FROM_UPDATED");
        public final static de.greenrobot.dao.Property toCount = new de.greenrobot.dao.Property(9, Integer.class, "toCount", false, "TO_COUNT");
        public final static de.greenrobot.dao.Property toUpdated = new de.greenrobot.dao.Property(10, Long.class, "toUpdated", false, "TO_UPDATED");
        public final static de.greenrobot.dao.Property avatarId = new de.greenrobot.dao.Property(11, String.class, "avatarId", false, "AVATAR_ID");
        public final static de.greenrobot.dao.Property company = new de.greenrobot.dao.Property(12, String.class, "company", false, "COMPANY");
        public final static de.greenrobot.dao.Property department = new de.greenrobot.dao.Property(13, String.class, "department", false, "DEPARTMENT");
        public final static de.greenrobot.dao.Property jobTitle = new de.greenrobot.dao.Property(14, String.class, "jobTitle", false, "JOB_TITLE");
        public final static de.greenrobot.dao.Property phone = new de.greenrobot.dao.Property(15, String.class, "phone", false, "PHONE");
        public final static de.greenrobot.dao.Property extra = new de.greenrobot.dao.Property(16, String.class, "extra", false, "EXTRA");
    }

    public ContactDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public ContactDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix leaves a plain CREATE TABLE, which fails on an existing table; IF NOT
        // EXISTS turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only EMAIL is NOT NULL, as the primary key, so a row can hold an e-mail and nothing
        // else. A column's position in this list sets its bind index (position + 1) and its cursor
        // offset (position).
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"EMAIL\" TEXT PRIMARY KEY NOT NULL ," + // 0: email
                "\"NAME\" TEXT," + // 1: name
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"IS_USER\" INTEGER," + // 3: isUser
                "\"IS_DELETE\" INTEGER," + // 4: isDelete
                "\"WEIGHT\" INTEGER," + // 5: weight
                "\"LAST_SYNC\" INTEGER," + // 6: lastSync
                "\"FROM_COUNT\" INTEGER," + // 7: fromCount
                "\"FROM_UPDATED\" INTEGER," + // 8: fromUpdated
                "\"TO_COUNT\" INTEGER," + // 9: toCount
                "\"TO_UPDATED\" INTEGER," + // 10: toUpdated
                "\"AVATAR_ID\" TEXT," + // 11: avatarId
                "\"COMPANY\" TEXT," + // 12: company
                "\"DEPARTMENT\" TEXT," + // 13: department
                "\"JOB_TITLE\" TEXT," + // 14: jobTitle
                "\"PHONE\" TEXT," + // 15: phone
                "\"EXTRA\" TEXT);"); // 16: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when asked for; without it, execSQL fails on a table that does
        // not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Bindings persist on a statement, so clearing them first makes each null field insert
        // NULL and not a leftover value. A null e-mail leaves parameter 1 NULL, which the NOT NULL
        // key rejects.
        stmt.clearBindings();
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(1, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        Boolean isUser = entity.getIsUser();
        if (isUser != null) {
            // isUser and isDelete become 1 or 0, and a null Boolean is not bound and stays NULL.
            stmt.bindLong(4, isUser ? 1L: 0L);
        }
 
        Boolean isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindLong(5, isDelete ? 1L: 0L);
        }
 
        Long weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(6, weight);
        }
 
        Long lastSync = entity.getLastSync();
        if (lastSync != null) {
            stmt.bindLong(7, lastSync);
        }
 
        Integer fromCount = entity.getFromCount();
        if (fromCount != null) {
            // The Integer counts widen to long for binding and come back through getInt; the times
            // and the weight stay long both ways.
            stmt.bindLong(8, fromCount);
        }
 
        Long fromUpdated = entity.getFromUpdated();
        if (fromUpdated != null) {
            stmt.bindLong(9, fromUpdated);
        }
 
        Integer toCount = entity.getToCount();
        if (toCount != null) {
            stmt.bindLong(10, toCount);
        }
 
        Long toUpdated = entity.getToUpdated();
        if (toUpdated != null) {
            stmt.bindLong(11, toUpdated);
        }
 
        String avatarId = entity.getAvatarId();
        if (avatarId != null) {
            // Only the avatar id is stored; the avatar value that Contact exposes to observers is
            // not part of the row.
            stmt.bindString(12, avatarId);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(13, company);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(14, department);
        }
 
        String jobTitle = entity.getJobTitle();
        if (jobTitle != null) {
            stmt.bindString(15, jobTitle);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(16, phone);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(17, extra);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the e-mail key at offset, where this entity's columns start in the cursor row;
        // NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Passes 17 columns, from offset to offset + 16, by position into Contact's constructor,
        // so the argument order must match the table. NULL columns give null fields, and a boolean
        // column reads true when its short value is non-zero, so 1 gives true and 0 gives false.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // email
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isUser
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isDelete
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // weight
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // lastSync
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // fromCount
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // fromUpdated
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // toCount
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // toUpdated
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // avatarId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // company
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // department
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // jobTitle
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // phone
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // extra
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills an existing contact in place through its setters, overwriting every column field
        // and setting null where a column is NULL. setAvatarId here does not notify avatar
        // observers.
        entity.setEmail(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsUser(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsDelete(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setWeight(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLastSync(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFromCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFromUpdated(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setToCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setToUpdated(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setAvatarId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCompany(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDepartment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setJobTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPhone(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExtra(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    @Override
    protected String updateKeyAfterInsert(Contact entity, long rowId) {
        // The SQLite rowId is ignored because the key is the e-mail the contact already carries.
        return entity.getEmail();
    }

    @Override
    public String getKey(Contact entity) {
        if(entity != null) {
            // A null contact gives a null key instead of throwing.
            return entity.getEmail();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
