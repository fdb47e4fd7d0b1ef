/*
 * Mutable holder that the mail code fills field by field; the lambda helpers compute a value and
 * store it, and the has-checks read the result.
 */
package me.belrora.yoc.support.mailer

/**
 * A mail as the parser reads it from the server, and as the app hands it over for sending.
 */
class MailMessage {
    var uid: String = ""
    var messageId: String? = null
    var sentDate: Long? = null
    var subject: String? = null
    var folder: String? = null
    var size: Long = 0
    var seen: Boolean = false
    var inReplyTo: String? = null
    var from: List<Participants>? = null
    var to: List<Participants>? = null
    var cc: List<Participants>? = null
    var bcc: List<Participants>? = null
    var errorMessage: String? = null
    @set:JvmName("setBody")
    var messageBody: MailBody = MailBody()
    var attachments: List<MailAttachment>? = null

    fun addAttachment(attachment: () -> MailAttachment) {
        // Builds a new list each time, so a null list becomes a list of one and lists handed out
        // earlier are not changed.
        attachments = attachments.orEmpty() + attachment()
    }

    fun withTextBody(text: () -> String) {
        messageBody.plainText = text()
    }

    fun withHtmlBody(html: () -> String) {
        messageBody.html = html()
    }

    fun hasAttachments(): Boolean = !attachments.isNullOrEmpty()
}
