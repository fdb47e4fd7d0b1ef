package me.belrora.yoc.support.db.migrations

import android.database.sqlite.SQLiteDatabase

/**
 * Called by DatabaseHelper when an older database is opened.
 */
interface MigrationRunner {
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}
