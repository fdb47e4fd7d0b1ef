/*
 * Fixes the greenDAO schema version and creates, drops and registers the database's eleven DAO
 * tables, the chat conversation, chat message and chat draft tables among them. The open helpers
 * build every table when the database is first created. DevOpenHelper handles any version change
 * by dropping all tables and recreating them, which discards every stored row. A DaoMaster wraps
 * an open SQLiteDatabase and registers each DAO class, so every session it creates shares the same
 * configuration map.
 */
package me.belrora.yoc.support.db.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends de.greenrobot.dao.AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call
     * onUpgrade on an existing database that has a lower version.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        DocumentDao.createTable(db, ifNotExists);
        DocumentContactDao.createTable(db, ifNotExists);
        DocumentAttachmentsDao.createTable(db, ifNotExists);
        MessageContactDao.createTable(db, ifNotExists);
        ChatConversationDao.createTable(db, ifNotExists);
        ChatMessageDao.createTable(db, ifNotExists);
        ChatDraftDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        DocumentDao.dropTable(db, ifExists);
        DocumentContactDao.dropTable(db, ifExists);
        DocumentAttachmentsDao.dropTable(db, ifExists);
        MessageContactDao.dropTable(db, ifExists);
        ChatConversationDao.dropTable(db, ifExists);
        ChatMessageDao.dropTable(db, ifExists);
        ChatDraftDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because it does not implement onUpgrade, so a subclass decides how version
     * changes are handled.
     */
    public static abstract class DaoOpenHelper extends SQLiteOpenHelper {
        public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only when the database has no schema yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends DaoOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so that tables missing from the old schema do not stop the
            // upgrade, then recreates the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(DocumentDao.class);
        registerDaoClass(DocumentContactDao.class);
        registerDaoClass(DocumentAttachmentsDao.class);
        registerDaoClass(MessageContactDao.class);
        registerDaoClass(ChatConversationDao.class);
        registerDaoClass(ChatMessageDao.class);
        registerDaoClass(ChatDraftDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice within one session returns
        // the same cached object.
        return new DaoSession(db, de.greenrobot.dao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(de.greenrobot.dao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
