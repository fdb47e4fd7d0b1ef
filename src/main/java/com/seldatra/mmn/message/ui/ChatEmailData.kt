package com.seldatra.mmn.message.ui

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import me.belrora.yoc.support.db.models.Message
import java.io.Serializable

/** The header of a mail shared into a chat; it travels as JSON in the chat message's link data. */
data class ChatEmailData(val subject: String,
                         val fromAddress: String,
                         val fromName: String,
                         val time: Long,
                         val sendTo: String) : Serializable {

    fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)

    companion object {
        fun from(mail: Message): ChatEmailData = ChatEmailData(mail.subject ?: "", mail.senderEmail ?: "",
                mail.senderNames ?: "", mail.sentDate ?: 0L, mail.toContacts.joinToString(", ") { it.email })

        /** null when extra is not such JSON. */
        fun parse(extra: String?): ChatEmailData? =
                runCatching { jacksonObjectMapper().readValue(extra, ChatEmailData::class.java) }.getOrNull()
    }
}
