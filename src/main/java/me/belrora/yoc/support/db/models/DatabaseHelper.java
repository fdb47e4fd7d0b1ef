/*
 * Opens the app's SQLite database at schema version 7. A brand-new database gets every table at
 * once through DaoMaster, while an existing database at an older version is handed to the injected
 * MigrationRunner to upgrade.
 */
package me.belrora.yoc.support.db.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.belrora.yoc.support.db.migrations.MigrationRunner;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final MigrationRunner schema;

    public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final MigrationRunner schema) {
        // 7 is the current schema version
        super(context, name, factory, 7);
        this.schema = schema;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        DaoMaster.createAllTables(db, false);
    }

    @Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The helper holds no migration steps of its own, so each old-to-new version step must be
        // handled by the runner passed to the constructor.
        schema.onUpgrade(db, oldVersion, newVersion);
	}

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
