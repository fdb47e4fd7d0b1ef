package me.belrora.yoc.support.mailer

/**
 * One attachment of a mail: id is the part number the parser gave it, filePath where its content
 * is (or will be) stored.
 */
data class MailAttachment(val id: Int,
                          val name: String,
                          val inline: Boolean,
                          val contentId: String?,
                          val size: Long,
                          val filePath: String) {

    // An outgoing attachment has no part number yet.
    constructor(name: String, inline: Boolean, contentId: String?, size: Long, filePath: String) :
            this(0, name, inline, contentId, size, filePath)
}
