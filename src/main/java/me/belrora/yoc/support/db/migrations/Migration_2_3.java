/*
 * Moves the DOCUMENT table from schema version 2 to 3 by rebuilding it with an added REMOVED flag
 * that defaults to 0. migrate runs four statements in a fixed order, and the getters expose the
 * same SQL text.
 */
package me.belrora.yoc.support.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Migration_2_3 extends Migration {
    @NotNull
    private final String RENAME_DOCUMENT_TO_OLD_DOCUMENT = "ALTER TABLE DOCUMENT RENAME TO OLD_DOCUMENT;";
    @NotNull
    private final String CREATE_NEW_DOCUMENT = "CREATE TABLE \"DOCUMENT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"NAME\" TEXT, \"SIZE\" LONG, \"DATE\" LONG, \"FILE_PATH\" TEXT, \"DOWNLOADED\" BOOLEAN, \"TYPE\" TEXT, \"REMOVED\" BOOLEAN DEFAULT (0));";
    @NotNull
    private final String COPY_OLD_DOCUMENT_TO_DOCUMENT = "INSERT INTO \"DOCUMENT\" (\"_id\", \"NAME\", \"SIZE\", \"DATE\", \"FILE_PATH\", \"DOWNLOADED\", \"TYPE\") SELECT \"_id\", \"NAME\", \"SIZE\", \"DATE\", \"FILE_PATH\", \"DOWNLOADED\", \"TYPE\" FROM \"OLD_DOCUMENT\";";
    @NotNull
    private final String DROP_OLD_DOCUMENT = "DROP TABLE IF EXISTS OLD_DOCUMENT;";
    private final int oldVersion = 2;
    private final int newVersion = 3;

    @NotNull
    public final String getRENAME_DOCUMENT_TO_OLD_DOCUMENT() {
        return this.RENAME_DOCUMENT_TO_OLD_DOCUMENT;
    }

    @NotNull
    public final String getCREATE_NEW_DOCUMENT() {
        return this.CREATE_NEW_DOCUMENT;
    }

    @NotNull
    public final String getCOPY_OLD_DOCUMENT_TO_DOCUMENT() {
        return this.COPY_OLD_DOCUMENT_TO_DOCUMENT;
    }

    @NotNull
    public final String getDROP_OLD_DOCUMENT() {
        return this.DROP_OLD_DOCUMENT;
    }

    @Override
    public void migrate(@NotNull SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        // Renaming first frees the DOCUMENT name for the new table while keeping the old rows
        // readable.
        db.execSQL(this.RENAME_DOCUMENT_TO_OLD_DOCUMENT);
        db.execSQL(this.CREATE_NEW_DOCUMENT);
        // REMOVED is left out of the column list, so every copied row takes the default 0, and
        // copying _id keeps existing row ids unchanged.
        db.execSQL(this.COPY_OLD_DOCUMENT_TO_DOCUMENT);
        // Dropping comes last, after the rows are copied; IF EXISTS keeps the statement from
        // failing when the old table is already gone.
        db.execSQL(this.DROP_OLD_DOCUMENT);
    }

    @Override
    public int getOldVersion() {
        return this.oldVersion;
    }

    @Override
    public int getNewVersion() {
        return this.newVersion;
    }
}
