package me.belrora.yoc.message.ui.view

import android.app.AlertDialog
import android.content.Context
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames
import me.belrora.yoc.support.db.models.Contact

/**
 * The sender and recipients of one message, one row each: label rows ("From" with the date, "To",
 * "Cc") and contact rows (name and address).
 */
class MessageDetailPopup {

    fun show(context: Context, rows: List<DetailRow>) {
        AlertDialog.Builder(context)
                .setItems(rows.map { it.text() }.toTypedArray(), null)
                .show()
    }

    class DetailRow private constructor(val label: String?, val value: String?, val contact: Contact?) {

        fun text(): String = if (contact != null) {
            "${ContactDisplayNames.getDisplayName(contact)} <${contact.email}>"
        } else {
            listOfNotNull(label, value).joinToString("  ")
        }

        companion object Factory {
            fun create(label: String, value: String?) = DetailRow(label, value, null)

            fun create(contact: Contact) = DetailRow(null, null, contact)
        }
    }
}
