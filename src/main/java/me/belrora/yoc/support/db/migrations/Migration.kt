package me.belrora.yoc.support.db.migrations

import android.database.sqlite.SQLiteDatabase

/**
 * One schema step, from oldVersion to newVersion.
 */
abstract class Migration {
    abstract val oldVersion: Int
    abstract val newVersion: Int

    abstract fun migrate(db: SQLiteDatabase)
}
