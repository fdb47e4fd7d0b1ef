package me.belrora.yoc.support.db.migrations

import android.database.sqlite.SQLiteDatabase

/**
 * Runs, in order of their old version, the migrations that lie between the database's version
 * and the new one.
 */
class Migrations(private val migrations: List<Migration>) : MigrationRunner {
    var listener: MigrationsListener? = null

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val steps = migrations
                .filter { it.oldVersion >= oldVersion && it.newVersion <= newVersion }
                .sortedBy { it.oldVersion }
        listener?.onStart()
        steps.forEachIndexed { index, migration ->
            migration.migrate(db)
            listener?.onProgress((index + 1).toFloat() / steps.size)
        }
    }
}

fun createMigrations(): Migrations = Migrations(listOf(Migration_1_2(), Migration_2_3(), MessageBodyMigration()))
