/*
 * Upgrades the local database from schema 1 to 2. It lowercases stored contact emails, moves
 * message bodies out of MESSAGE into a new MESSAGE_BODY table linked by BODY_ID, and then updates
 * one fixed contact row. migrate runs its steps in a set order: MESSAGE is renamed, a new MESSAGE
 * is created and filled, and moveBody copies the bodies while OLD_MESSAGE still exists. Only after
 * that is OLD_MESSAGE dropped.
 */
package me.belrora.yoc.support.db.migrations

import android.database.sqlite.SQLiteDatabase
import me.belrora.yoc.support.db.MapExtensionsKt.toContentValues

class Migration_1_2 : Migration() {

    val RENAME_MESSAGE_TO_OLD_MESSAGE = "ALTER TABLE MESSAGE RENAME TO OLD_MESSAGE;"
    /**
     * Holds the old message columns without the HTML and plain body, plus BODY_ID. The copy below
     * leaves BODY_ID null until moveBody sets it.
     */
    val CREATE_NEW_MESSAGE = "CREATE TABLE \"MESSAGE\" (\"MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL , \"UID\" TEXT, \"TYPE\" INTEGER, \"FOLDER\" TEXT, \"SIZE\" INTEGER, \"STATE\" INTEGER, \"SUBJECT\" TEXT, \"EXTRACTED_SUBJECT\" TEXT, \"SNIPPET\" TEXT, \"TAG\" INTEGER, \"HAS_ATTACHMENTS\" INTEGER, \"SENDER_NAMES\" TEXT, \"ERROR_MESSAGE\" TEXT, \"SOURCE_ID\" TEXT, \"SENT_DATE\" INTEGER, \"SEEN\" INTEGER, \"IS_BELRORA_SENT\" INTEGER, \"MESSAGE_HTML_BODY_PROCESSED\" INTEGER, \"QUOTED_MESSAGE_ID\" TEXT, \"CONVERSATION_ID\" INTEGER, \"SENDER_EMAIL\" TEXT, \"BODY_ID\" INTEGER);"
    val COPY_OLD_MESSAGE_TO_MESSAGE = "INSERT INTO \"MESSAGE\" (\"MESSAGE_ID\", \"UID\", \"TYPE\", \"FOLDER\", \"SIZE\", \"STATE\", \"SUBJECT\", \"EXTRACTED_SUBJECT\", \"SNIPPET\", \"TAG\", \"HAS_ATTACHMENTS\", \"SENDER_NAMES\", \"ERROR_MESSAGE\", \"SOURCE_ID\", \"SENT_DATE\", \"SEEN\", \"IS_BELRORA_SENT\", \"MESSAGE_HTML_BODY_PROCESSED\", \"QUOTED_MESSAGE_ID\", \"CONVERSATION_ID\", \"SENDER_EMAIL\") SELECT \"MESSAGE_ID\", \"UID\", \"TYPE\", \"FOLDER\", \"SIZE\", \"STATE\", \"SUBJECT\", \"EXTRACTED_SUBJECT\", \"SNIPPET\", \"TAG\", \"HAS_ATTACHMENTS\", \"SENDER_NAMES\", \"ERROR_MESSAGE\", \"SOURCE_ID\", \"SENT_DATE\", \"SEEN\", \"IS_BELRORA_SENT\", \"MESSAGE_HTML_BODY_PROCESSED\", \"QUOTED_MESSAGE_ID\", \"CONVERSATION_ID\", \"SENDER_EMAIL\" FROM \"OLD_MESSAGE\";"
    val DROP_OLD_MESSAGE = "DROP TABLE IF EXISTS OLD_MESSAGE;"
    val CREATE_BODY_TABLE = "CREATE TABLE \"MESSAGE_BODY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"MESSAGE_HTML_BODY\" TEXT, \"MESSAGE_PLAIN_BODY\" TEXT);"

    val LOWER_EMAIL_IN_MESSAGE_CONTACT = "UPDATE \"MESSAGE_CONTACT\" SET \"CONTACT_EMAIL\" = LOWER(\"CONTACT_EMAIL\");"
    val LOWER_EMAIL_IN_DOCUMENT_CONTACT = "UPDATE \"DOCUMENT_CONTACT\" SET \"CONTACT_EMAIL\" = LOWER(\"CONTACT_EMAIL\");"

    val UPDATE_TEAM_CONTACT = "UPDATE \"CONTACT\" SET \"AVATAR_ID\" = \"00000000000000000000000000000000\", \"COMPANY\" = \"Example Co\", \"DEPARTMENT\" = \"Product Design\", \"JOB_TITLE\" = \"Designer\", \"PHONE\" = \"10000000000\", \"IS_USER\" = 1 WHERE \"EMAIL\" = \"feedback@company.example\";"

    /**
     * Together with oldVersion, gives the schema step this migration covers.
     */
    override val newVersion: Int = 2

    override val oldVersion: Int = 1

    override fun migrate(db: SQLiteDatabase) {
        // 用户里面的 email 改成小写
        var c = db.rawQuery("SELECT \"EMAIL\" from \"CONTACT\"", null)
        while (c.moveToNext()) {
            var originalEmail = c.getString(0)
            var newEmail = originalEmail.lowercase()
            var alreadyExist = false
            // A contact is renamed only if no row already has the lowercase email, so mixed-case
            // duplicates of an existing address stay as they are. An email that is already
            // lowercase counts itself and is skipped.
            var cWhole = db.rawQuery("SELECT count(*) from \"CONTACT\" where \"EMAIL\" = ?", arrayOf(newEmail))
            if (cWhole.moveToNext()) {
                alreadyExist = cWhole.getInt(0) > 0
            }
            cWhole.close()
            if (!alreadyExist) {
                // The WHERE matches the original spelling exactly, so every row with that spelling
                // is updated.
                db.update("CONTACT", toContentValues(mapOf("EMAIL" to newEmail)), "\"EMAIL\" = ?", arrayOf(originalEmail))
            }
        }
        c.close()

        // Unlike CONTACT, these tables are lowercased without a duplicate check.
        db.execSQL(LOWER_EMAIL_IN_MESSAGE_CONTACT)
        db.execSQL(LOWER_EMAIL_IN_DOCUMENT_CONTACT)

        db.execSQL(RENAME_MESSAGE_TO_OLD_MESSAGE)
        db.execSQL(CREATE_NEW_MESSAGE)
        db.execSQL(COPY_OLD_MESSAGE_TO_MESSAGE)

        db.execSQL(CREATE_BODY_TABLE)
        moveBody(db)

        db.execSQL(DROP_OLD_MESSAGE)

        db.execSQL(UPDATE_TEAM_CONTACT)
    }

    private fun moveBody(database: SQLiteDatabase) {
        val c = database.rawQuery("select \"MESSAGE_HTML_BODY\", \"MESSAGE_PLAIN_BODY\", \"MESSAGE_ID\" from \"OLD_MESSAGE\"", null)
        while (c.moveToNext()) {
            val htmlBody = c.getString(0)
            val plainBody = c.getString(1)
            val messageId = c.getString(2)
            // Each old row gets its own body row. The returned row id is written as text to the
            // new MESSAGE row with the same MESSAGE_ID.
            val bodyId = database.insert("MESSAGE_BODY", null, toContentValues(mapOf("MESSAGE_HTML_BODY" to htmlBody, "MESSAGE_PLAIN_BODY" to plainBody)))
            val messageValues = toContentValues(mapOf("BODY_ID" to bodyId.toString()))
            database.update("MESSAGE", messageValues, "MESSAGE_ID = ?", arrayOf(messageId))
        }
        c.close()
    }
}
