package me.belrora.yoc.support.mailer

import me.belrora.yoc.support.util.ProgressListener

/**
 * What the parser reads of a message: header fields, body texts (with inline parts), and which
 * normal attachments it writes to attachmentPath.
 */
open class MessageParserProfile(val parseHeader: Boolean,
                                val parseBody: Boolean,
                                val fetchAllAttachment: Boolean,
                                val attachmentPath: String) {

    private val fetchAttachments = HashMap<Int, MutableList<ProgressListener?>>()

    fun addFetchAttachment(id: Int, listener: ProgressListener?) {
        fetchAttachments.getOrPut(id) { ArrayList() }.add(listener)
    }

    // The parts are walked also when only attachments are wanted.
    fun shouldProcessBody(): Boolean = parseBody || fetchAllAttachment || fetchAttachments.isNotEmpty()

    fun shouldFetchAttachment(id: Int): Boolean = fetchAllAttachment || fetchAttachments.containsKey(id)

    fun fetchListenerForAttachment(id: Int): List<ProgressListener?>? = fetchAttachments[id]
}

// Headers only: the listing of an IMAP folder.
class IMAPHeaderProfile(attachmentPath: String) : MessageParserProfile(true, false, false, attachmentPath)

// POP3 has to download a message to read it, so the listing takes headers and body at once.
class POP3Profile(attachmentPath: String) : MessageParserProfile(true, true, false, attachmentPath)

// A mail check only looks at the headers.
class POP3ProfileTest(attachmentPath: String) : MessageParserProfile(true, false, false, attachmentPath)
