/*
 * Rebuilds the MESSAGE_BODY table from schema version 3 to 4 so that both body columns are BLOBs,
 * keeping each row's _id and re-encoding its text bodies as UTF-8 bytes. The old table is renamed
 * aside, the new table is filled from it, and the old table is then dropped.
 */
package me.belrora.yoc.support.db.migrations

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

class MessageBodyMigration : Migration() {
    override val oldVersion: Int = 3
    override val newVersion: Int = 4

    val renameStatement = "ALTER TABLE MESSAGE_BODY RENAME TO OLD_MESSAGE_BODY;"
    val createTableStatement = "CREATE TABLE \"MESSAGE_BODY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"MESSAGE_HTML_BODY\" BLOB, \"MESSAGE_PLAIN_BODY\" BLOB);"

    /**
     * Only the ids are copied here, and the bodies are filled in row by row below; without these
     * rows, each update would match nothing.
     */
    val copyStatement = "INSERT INTO \"MESSAGE_BODY\" (\"_id\") SELECT \"_id\" FROM \"OLD_MESSAGE_BODY\";"

    val dropStatement = "DROP TABLE IF EXISTS OLD_MESSAGE_BODY;"

    override fun migrate(db: SQLiteDatabase) {
        db.execSQL(renameStatement)

        db.execSQL(createTableStatement)

        db.execSQL(copyStatement)

        // Copy the old text bodies into the new table as byte arrays
        val cursor = db.rawQuery("SELECT \"_id\", \"MESSAGE_HTML_BODY\", \"MESSAGE_PLAIN_BODY\" from \"OLD_MESSAGE_BODY\"", null)

        while (cursor.moveToNext()) {
            val id = cursor.getString(0)
            val htmlBody = cursor.getString(1)
            val plainBody = cursor.getString(2)

            // A null body stays null, because putting a null array stores NULL.
            val htmlBytes = htmlBody?.toByteArray() // UTF-8
            val plainBytes = plainBody?.toByteArray() // UTF-8

            val values = ContentValues()
            values.put("MESSAGE_HTML_BODY", htmlBytes)
            values.put("MESSAGE_PLAIN_BODY", plainBytes)

            db.update("MESSAGE_BODY", values, "\"_id\" = ?", arrayOf(id))
        }

        cursor.close()

        // Dropping the old table
        db.execSQL(dropStatement)
    }

}
