/*
 * Opens and tracks one SQLite database per account and hands out the greenDAO session built on it.
 * Callers must run init first, because every other method reads the application through a not-null
 * delegate that throws until init sets it. Each account's database name is fixed on first use and
 * kept in that account's preferences. isNeedUpgrade reads the file's version to decide whether the
 * migration chain must run, setup does that work on a background thread and reports through the
 * listener, and destroyAccountDatabase drops the cached session and deletes the file.
 */
package me.belrora.yoc.support.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.io.File;
import java.util.Date;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.support.db.migrations.Migrations;
import me.belrora.yoc.support.db.migrations.MigrationsKt;
import me.belrora.yoc.support.db.migrations.MigrationsListener;
import me.belrora.yoc.support.db.models.DaoMaster;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.DatabaseHelper;
import me.belrora.yoc.support.preferences.AccountPreferences;
import me.belrora.yoc.support.util.HashUtils;
import me.belrora.yoc.support.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseManager {
    public static final DatabaseManager INSTANCE;
    /**
     * Name of the database the cached daoSession was opened on; compared with the account's name
     * to decide whether a new session is needed, and reset to null when the database is destroyed.
     */
    private static String _currentDbName;
    private static final ReadWriteProperty applicationDelegate;
    /**
     * Describes the _application property to the delegate, which uses it when reporting a read
     * made before any value was set.
     */
    private static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(DatabaseManager.class), "_application", "get_application()Lme/belrora/yoc/app/model/Application;"))};
    @Nullable
    private static DaoSession daoSession;

    @Nullable
    public final DaoSession getDaoSession() {
        return daoSession;
    }

    private final void setDaoSession(DaoSession value) {
        daoSession = value;
    }

    /**
     * Stores the application, then, if an account is given, opens its database. It uses the full
     * migration chain when isNeedUpgrade says so, and otherwise an empty chain that keeps a
     * session already open on the same name. With a null account only the application is stored.
     */
    public final void init(@NotNull Application application, @Nullable Account currentAccount) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        this.set_application(application);
        if(currentAccount != null) {
            if(this.isNeedUpgrade(currentAccount)) {
                _currentDbName = this._dbNameWithAccount(currentAccount);
                // Unlike initWithoutMigration and setup, this path always replaces the session,
                // even when one is already open on the same name.
                daoSession = this._setupGreenDao((Context)application, _currentDbName, MigrationsKt.createMigrations());
            } else {
                this.initWithoutMigration(currentAccount);
            }
        }

    }

    public final boolean isNeedUpgrade(@NotNull Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        boolean bool;
        boolean upgrade;
        String file1;
        File file;
        bool = false;
        upgrade = false;
        file1 = this._dbNameWithAccount(account);
        file = this.get_application().getDatabasePath(file1);
        // A missing file counts as needing an upgrade, so a new account's first session is built
        // through the full migration chain.
        if(!file.exists()) {
            return true;
        } else {
            try {
                // Flag 1 is OPEN_READONLY, so this check only reads the stored version and never
                // creates or alters the file.
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), (SQLiteDatabase.CursorFactory)null, 1, (DatabaseErrorHandler)null);
                // databases older than schema version 7 have to be migrated
                upgrade = sqLiteDatabase.getVersion() < 7;
                sqLiteDatabase.close();
            } catch (SQLiteDatabaseLockedException e) {
                // When another connection holds the lock the answer is false, so callers go on
                // without migrating.
                return bool;
            }

            return upgrade;
        }
    }

    private final void initWithoutMigration(Account account) {
        Migrations migrations = new Migrations(CollectionsKt.emptyList());
        String dbName = this._dbNameWithAccount(account);
        // Reuses the open session when it already belongs to this account's database; a null
        // session or a different name forces a fresh one.
        if(!Intrinsics.areEqual(dbName, _currentDbName) || daoSession == null) {
            _currentDbName = dbName;
            daoSession = this._setupGreenDao((Context)this.get_application(), dbName, migrations);
        }

    }

    /**
     * When an upgrade is due, the migrations and onComplete run on a new background thread;
     * otherwise onComplete is called at once on the caller's thread and no session is opened here.
     */
    public final void setup(@NotNull final Account account, @NotNull final MigrationsListener listener) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        if(this.isNeedUpgrade(account)) {
            (new Thread((Runnable)(new Runnable() {
                public final void run() {
                    Migrations migrations = MigrationsKt.createMigrations();
                    migrations.setListener(listener);
                    String dbName = DatabaseManager.this._dbNameWithAccount(account);
                    if(!Intrinsics.areEqual(dbName, DatabaseManager._currentDbName) || DatabaseManager.INSTANCE.getDaoSession() == null) {
                        DatabaseManager._currentDbName = dbName;
                        DatabaseManager.daoSession = DatabaseManager.this._setupGreenDao((Context)DatabaseManager.this.get_application(), dbName, migrations);
                    }
                    listener.onComplete();

                }
            }))).start();
        } else {
            listener.onComplete();
        }

    }

    public final void destroyAccountDatabase(@NotNull Account currentAccount) {
        Intrinsics.checkParameterIsNotNull(currentAccount, "currentAccount");
        // Clearing the cached session and name first makes the next init or setup build a new
        // session instead of reusing one on the deleted file.
        daoSession = (DaoSession)null;
        _currentDbName = (String)null;
        File dbFile = this.get_application().getDatabasePath(this._dbNameWithAccount(currentAccount));
        // deleteDatabase returns false when it removed nothing, in which case a plain file delete
        // is tried.
        if(!SQLiteDatabase.deleteDatabase(dbFile)) {
            dbFile.delete();
        }

    }

    /**
     * Returns the account's stored database name, creating it on first use by hashing the account
     * id joined with the current time in milliseconds; for id "42" at time 5000 the hashed text is
     * "425000". Because the name is saved, later calls for the same account return it unchanged.
     */
    private final String _dbNameWithAccount(Account account) {
        AccountPreferences prefs = Services.getPreferencesManager().getAccountPreferences(account.getId());
        String dbName = prefs.getString3("database_name");
        if(StringUtils.isBlank(dbName)) {
            dbName = HashUtils.hash(account.getId() + (new Date()).getTime());
            prefs.putString2("database_name", dbName);
        }

        Intrinsics.checkExpressionValueIsNotNull(dbName, "dbName");
        return dbName;
    }

    /**
     * The writable database is opened on the calling thread, so under setup any work the helper
     * does with the migration runner happens on the background thread.
     */
    private final DaoSession _setupGreenDao(Context context, String dbName, Migrations runner) {
        DatabaseHelper helper = new DatabaseHelper(context, dbName, (SQLiteDatabase.CursorFactory)null, runner);
        SQLiteDatabase database = helper.getWritableDatabase();
        Intrinsics.checkExpressionValueIsNotNull(database, "openHelper.writableDatabase");
        DaoSession session = (new DaoMaster(database)).newSession();
        Intrinsics.checkExpressionValueIsNotNull(session, "DaoMaster(database).newSession()");
        return session;
    }

    private final void set_application(Application value) {
        applicationDelegate.setValue(this, delegatedProperties[0], value);
    }

    private final Application get_application() {
        return (Application)applicationDelegate.getValue(this, delegatedProperties[0]);
    }

    static {
        INSTANCE = new DatabaseManager();
        // notNull makes any read of _application before init throw IllegalStateException instead
        // of returning null.
        applicationDelegate = Delegates.INSTANCE.notNull();
    }

    private DatabaseManager() {
    }
}
