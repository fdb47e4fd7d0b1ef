/*
 * Converts chat message and conversation types into the stored ChatMessage and ChatConversation
 * models, and reads a message body as JSON to get an attached Document. Both converters return the
 * receiver unchanged when it already is the stored model, and build and fill a new one otherwise.
 * toChatConversation uses toChatMessage for its last message. parseDocument reuses a stored
 * Document with the same url when a DaoSession is given, and builds a new one only when none is
 * found.
 */
@file:JvmName("ChatDataMapperKt")
package com.seldatra.mmn.message.model.mapper

import com.fasterxml.jackson.databind.ObjectMapper
import com.seldatra.mmn.message.model.MessageFilters
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.db.models.ChatMessage
import me.belrora.yoc.support.db.models.DaoSession
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.db.models.DocumentDao

/**
 * When the receiver already is a ChatMessage it is returned as it is, so dirty has no effect; only
 * new copies get flagged set to dirty.
 */
fun ChatMessageType.toChatMessage(dirty: Boolean = false): ChatMessage {
    return when (this) {
        is ChatMessage -> this
        else -> {
            ChatMessage(messageId)
                .also { data ->
                    data.sentDate = sentDate
                    data.messageId = messageId
                    data.conversationId = conversationId
                    // MessageFilters.starred sees data before body, the emails and threadTag are
                    // copied, so only sentDate and the two ids are filled at this point.
                    data.starred = MessageFilters.starred(data, this)
                    data.state = 0
                    // Converted messages are always read, with state 0, whatever the source says.
                    data.setRead(true)
                    data.body = body
                    data.recipientEmail = recipientEmail
                    data.senderEmail = senderEmail
                    data.threadTag = threadTag

                    data.setFlagged(dirty)
                }
        }
    }
}


/**
 * Returns null for a null or empty body, a body that does not parse, a missing "type", or any type
 * other than "email" or "filelink".
 */
fun ChatMessage.parseDocument(daoSession: DaoSession?): Document? {
    return if (body.isNullOrEmpty()) null else {
        val jsonObjectMapper = ObjectMapper()
        // A plain text body is no JSON and carries no document.
        val rootNode = runCatching { jsonObjectMapper.readTree(body) }.getOrNull() ?: return null

        val type = rootNode["type"]?.asText() ?: return null
        when (type) {
            "email", "filelink" -> Unit
            else -> return null
        }
        // Expects a "data" object holding size, name, type and url.
        val size = rootNode.get("data").get("size").asLong()
        val name = rootNode.get("data").get("name").asText()
        val mimeType = rootNode.get("data").get("type").asText()
        val url = rootNode.get("data").get("url").asText()
        var result: Document? = null
        // A stored match is returned as it is, so none of the fields below are rewritten for it.
        daoSession?.also {
            val q = Document.queryBuilder(daoSession).where(DocumentDao.Properties.url.eq(url)).limit(1).list()
            result = q.firstOrNull()
        }
        result ?: Document().also { doc ->
            doc.name = name
            doc.type = "chatDocument"
            // A mime type derived from the file name wins over the one in the JSON, but cType
            // below is judged from the JSON one.
            doc.mimeType = DocumentIntents.mimeTypeFromName(name) ?: mimeType
            doc.size = size
            doc.url = url
            doc.downloadProgress = 0
            doc.downloaded = false
            doc.date = sentAt
            // Compared in lower case, so "Audio/AMR" gives 3; anything that is not an image, AMR
            // audio or email gives 2.
            doc.cType = when {
                DocumentIntents.isImageMimeType(mimeType) -> 1
                mimeType.lowercase() == "audio/amr" -> 3
                mimeType.lowercase() == "application/email" -> 4
                else -> 2
            }
            // Every kind but 2 starts out removed, e.g. an image with cType 1.
            doc.removed = doc.cType != 2
            // A missing "extra" leaves an empty string.
            doc.extra = rootNode.get("data").get("extra")?.asText() ?: ""
        }
    }
}

fun ChatConversationType.toChatConversation(): ChatConversation {
    return when (this) {
        is ChatConversation -> this
        else -> {
            ChatConversation(conversationKey)
                .also { data ->
                    data.conversationKey = conversationKey
                    data.subject = subject
                    data.unreadCount = unreadCountValue

                    data.participantEmails = participantEmails
                    data.ownerEmail = ownerEmail
                    data.lastMessage = lastMessageType?.toChatMessage()
                    data.createdAt = createdDate.time
                    // With no last message, updatedDate falls back to createdDate, while createdAt
                    // holds createdDate.time.
                    data.updatedDate = lastMessageType?.sentDate ?: createdDate
                    data.summary = summary
                    data.snippet = snippet
                    data.setMuted(isMutedValue)
                    data.setPinned(isPinnedFlag)
                    data.setArchived(isArchivedValue)
                }
        }
    }
}
