/*
 * Converts between JavaMail messages and the app's MailMessage model. parseMessage fills header
 * fields, then walks the MIME tree recursively through processMultipart and processPart, sorting
 * each leaf into an attachment or a plain or HTML body. The attachment builders derive a hashed
 * file path and write the part's content there through the stream delegate. message2JMessage goes
 * the other way, assembling a MimeMessage from the model's body and attachment files. debugLog is
 * mutable state shared across calls, and it gets longer each time sourceId is set.
 */
package me.belrora.yoc.support.mailer

import com.sun.mail.pop3.POP3Message
import java.io.File
import java.util.Date
import java.util.Random
import javax.mail.Flags
import javax.mail.Message as JMessage
import javax.mail.Multipart
import javax.mail.Part
import javax.mail.Session
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMultipart
import me.belrora.yoc.support.mailer.exceptions.AttachmentDownloadException
import me.belrora.yoc.support.util.ProgressListener

/**
 * The delegates supply logging, file writing, extension lookup, MD5 hashing and fallback message
 * ids; they are public vars, so each can be replaced after construction.
 */
class MessageParser(var loggerDelegate: LoggerDelegate,
                    var streamUtilsDelegate: StreamUtilsDelegate,
                    var docUtilsDelegate: DocUtilsDelegate,
                    var digestUtilsDelegate: DigestUtilsDelegate,
                    var messageUtilsDelegate: MessageUtilsDelegate,
                    var mailCheckLoggerDelegate: MailCheckLoggerDelegate) {

    private val textMimeType = "text/*"
    private val plainTextMimeType = "text/plain"
    private val htmlTextMimeType = "text/html; charset=UTF-8"
    private val multipartMimeType = "multipart/*"
    private val alternativeMimeType = "multipart/alternative"
    private val messageIdHeader = "Message-ID"
    private val inReplyToHeader = "In-Reply-To"
    private val contentIdHeader = "Content-ID"
    private val contentDispositionHeader = "Content-Disposition"
    /**
     * Seeded from the clock and used only by randomAttachmentName, for attachments that arrive
     * without a file name.
     */
    val __random = Random(System.currentTimeMillis())

    // Setting the source id only prefixes the attachment debug label; the stored value stays unchanged.
    var sourceId: String = ""
        set(value) {
            this.debugLog = "$value: $debugLog"
        }

    /**
     * Prefix of every per-part attachment log entry written through mailCheckLoggerDelegate.
     */
    private var debugLog = "DEBUG ATTACHMENT: "

    /**
     * Any Throwable from header or body parsing is caught, and its message is stored in
     * errorMessage, so callers always get a MailMessage back, possibly only partly filled. If
     * parseHeader is off, the logged subject is whatever MailMessage starts with.
     */
    fun parseMessage(jMessage: JMessage, uid: String, profile: MessageParserProfile): MailMessage {
        val parsedMessage = MailMessage()
        parsedMessage.uid = uid

        try {
            if (profile.parseHeader) {
                fillMessageInfo(parsedMessage, jMessage)
            }
            loggerDelegate.i(tag = "MessageParser", message = "start parse message ${parsedMessage.subject}")
            if (profile.shouldProcessBody()) {
                processMessageContent(parsedMessage, jMessage, profile)
            }
        } catch (t: Throwable) {
            parsedMessage.errorMessage = t.message
        }
        loggerDelegate.i(tag = "MessageParser", message = "complete parse message ${parsedMessage.subject}")
        return parsedMessage
    }

    /**
     * Copies identity, dates, flags and participants from the JavaMail message; a failure here
     * propagates to parseMessage's catch.
     */
    private fun fillMessageInfo(parsed: MailMessage, org: JMessage) {
        //generate a messageid based on message subject, size and sent date
        var messageId = stringFromHeader(org, headerName = messageIdHeader, defaultValue = null)
        // A missing or blank Message-ID is replaced by a generated one, so every parsed message
        // carries an id.
        if (messageId == null || messageId.isBlank()) {
            messageId = generateUniqueMessageID(message = org)
            loggerDelegate.d(tag = "MessageParser", message = "generated messageId is $messageId for message ${org.subject}")
        }
        parsed.messageId = messageId

        // The received date wins, as epoch milliseconds; the sent date is read only when no
        // received date exists.
        parsed.sentDate = org.receivedDate?.let { return@let it.time } ?: org.sentDate.time
        parsed.subject = org.subject ?: ""
        parsed.folder = org.folder.fullName
        parsed.size = org.size.toLong()
        // POP3 messages count as seen regardless of their flags.
        parsed.seen = org.flags.contains(Flags.Flag.SEEN) || org is POP3Message
        val inReplyTo = stringFromHeader(org, inReplyToHeader, "")
        // A header value of exactly "NIL" is stored as an empty string.
        parsed.inReplyTo = if (inReplyTo == "NIL") "" else inReplyTo
        parsed.from = Participants.fromAddressArray((org.from))
        parsed.to = Participants.fromAddressArray(org.getRecipients(JMessage.RecipientType.TO))
        parsed.cc = Participants.fromAddressArray(org.getRecipients(JMessage.RecipientType.CC))
        parsed.bcc = Participants.fromAddressArray(org.getRecipients(JMessage.RecipientType.BCC))
    }

    private fun processMessageContent(message2: MailMessage, org: JMessage, profile: MessageParserProfile) {
        if (org.isMimeType(multipartMimeType)) {
            processMultipart(message2, (org.content as Multipart), profile, 0, org.isMimeType(alternativeMimeType))
        } else {
            processPart(message2, org, profile, 0, false)
        }
    }

    /**
     * Numbers the children consecutively from index, except that a lone child gets 1. For example,
     * three parts at index 0 get 0, 1 and 2, and a single part gets 1. A nested multipart passes
     * its own index down as its children's starting number.
     */
    private fun processMultipart(message2: MailMessage, multipart: Multipart, profile: MessageParserProfile, index: Int, isAlternative: Boolean) {
        var attachmentIndex = index
        // a multipart with a single part starts numbering at 1
        if (multipart.count == 1) {
            attachmentIndex = 1
        }
        for (i in 0 until multipart.count) {
            val bodyPart = multipart.getBodyPart(i)
            processPart(message2, bodyPart, profile, attachmentIndex, isAlternative)
            attachmentIndex += 1
        }
    }

    /**
     * Multiparts recurse. For a leaf, the checks run in order: an "attachment" disposition,
     * "inline" with a Content-ID, any Content-ID, a non-blank file name, or a non-text type. The
     * first match becomes an attachment; otherwise the part may become body text.
     */
    fun processPart(message: MailMessage, part: Part, profile: MessageParserProfile, index: Int, isAlternative: Boolean) {
        if (part.isMimeType(multipartMimeType)) {
            processMultipart(message, (part.content as Multipart), profile, index, part.isMimeType(alternativeMimeType))
            return
        }
        val fileName = part.fileName
        val contentId = stringFromHeader(part, headerName = contentIdHeader, defaultValue = null)
        // Falls back to the raw Content-Disposition header, then to "", so the contains checks
        // below never see null; substring matching also accepts values with parameters, such as
        // "attachment; filename=a.pdf".
        var disposition = part.disposition

        if (disposition == null) {
            disposition = stringFromHeader(part, headerName = contentDispositionHeader, defaultValue = null)
        }
        if (disposition == null) {
            disposition = ""
        }

        var added = false

        // Parts inside multipart/alternative are never taken as attachments; they only feed the
        // text or HTML body.
        if (!isAlternative) {
            added = if (disposition.contains("attachment")) {
                message.addAttachment { processNormalAttachment(index, part, fileName, profile) }
                true
            } else if (disposition.contains("inline") && contentId != null) {
                message.addAttachment { processInlineAttachment(index, part, fileName, contentId, profile) }
                true
            } else if (contentId != null) {
                message.addAttachment { processInlineAttachment(index, part, fileName, contentId, profile) }
                true
            } else if (!(fileName == null || fileName.isBlank())) {
                message.addAttachment { processNormalAttachment(index, part, fileName, profile) }
                true
            } else if (!part.isMimeType(textMimeType)) {
                message.addAttachment { processNormalAttachment(index, part, fileName, profile) }
                true
            } else false

            // Logs every attachment collected so far, so earlier attachments are logged again for
            // each later part.
            message.attachments?.forEach {
                mailCheckLoggerDelegate.d(debugLog + " messageId: ${message.messageId}" + "\n" +
                        "attachmentName: ${it.name}" + "\n" +
                        "contentId: ${it.contentId}" + "\n" +
                        "attachmentSize: ${it.size}")
            }
            if (added) {
                return
            }
        }

        // Text parts of other subtypes, and parts seen while parseBody is off, add nothing to the
        // message.
        if (part.isMimeType(plainTextMimeType)) {
            if (profile.parseBody) {
                message.withTextBody { (part.content as String) }
            }
        } else if (part.isMimeType(htmlTextMimeType)) {
            if (profile.parseBody) {
                message.withHtmlBody { (part.content as String) }
            }
        }
    }

    /**
     * Builds an inline attachment, named after the file name or, failing that, the cleaned
     * Content-ID.
     */
    fun processInlineAttachment(id: Int, part: Part, fileName: String?, contentId: String, profile: MessageParserProfile): MailAttachment {
        var filteredContentId = contentId
        // Drops the first and last characters, so "<img1@host>" becomes "img1@host".
        if (contentId.contains('<')) {
            filteredContentId = contentId.substring(1, contentId.length - 1)
        }

        // JavaMail's getSize returns -1 when the size is unknown, and that value then also enters
        // the path hash.
        val lazyFileSize = part.size.toLong()
        val lazyAttachmentName = fileName ?: filteredContentId
        val lazyFilePath = generateAttachmentFilePath(fileName = lazyAttachmentName,
                lazyFileSize = lazyFileSize,
                attachmentPath = profile.attachmentPath)

        val attachment = MailAttachment(id,
                lazyAttachmentName,
                true,
                filteredContentId,
                lazyFileSize,
                lazyFilePath)

        // Inline parts are downloaded whenever the body is parsed, unlike normal attachments,
        // which are filtered per id.
        if (profile.parseBody) {
            loadAttachment(attachment, part, profile.fetchListenerForAttachment(id))
        }
        return attachment
    }

    fun processNormalAttachment(id: Int, part: Part, fileName: String?, profile: MessageParserProfile): MailAttachment {
        val lazyFileSize = part.size.toLong()
        // A nameless part gets a name such as "attachment0.7312…", which differs on every parse,
        // so its path differs too.
        val lazyAttachmentName = fileName ?: randomAttachmentName()
        val lazyFilePath = generateAttachmentFilePath(fileName = lazyAttachmentName,
                lazyFileSize = lazyFileSize,
                attachmentPath = profile.attachmentPath)

        val attachment = MailAttachment(id,
                lazyAttachmentName,
                false,
                null,
                lazyFileSize,
                lazyFilePath)

        // The profile decides per attachment index whether the content is downloaded now or only
        // described.
        if (profile.shouldFetchAttachment(id)) {
            loadAttachment(attachment, part, profile.fetchListenerForAttachment(id))
        }
        return attachment
    }

    private fun loadAttachment(attachment: MailAttachment, part: Part, listeners: List<ProgressListener?>?) {
        val file = File(attachment.filePath)
        // An existing file is reused without a download, and listeners still get onComplete so
        // progress UIs finish.
        if (file.exists()) {
            listeners?.forEach {
                it?.onComplete()
            }
        } else {
            // A false result from writeToFile becomes an AttachmentDownloadException that carries
            // the attachment's name.
            if (!streamUtilsDelegate.writeToFile(inputStream = part.inputStream, destination = file,
                            total = attachment.size, listeners = listeners)) {
                throw AttachmentDownloadException(attachment.name)
            }
        }
    }

    private fun generateAttachmentFilePath(fileName: String, lazyFileSize: Long, attachmentPath: String): String {
        val lazyFileExt = docUtilsDelegate.getExtensionName(fileName)
        // Hashes the name joined with the size: "report.pdf" of 2048 bytes maps to
        // md5("report.pdf2048") plus the delegate's extension, so the same name and size always
        // share one file.
        val lazyDestFileName = "${digestUtilsDelegate.md5("${fileName}$lazyFileSize")}.${lazyFileExt}"
        return "${attachmentPath}/${lazyDestFileName}"
    }

    private fun stringFromHeader(part: Part, headerName: String, defaultValue: String?): String? {
        val headers = part.getHeader(headerName)
        if (headers != null && headers.isNotEmpty()) {
            // Only the first value of a repeated header is used, with surrounding whitespace
            // trimmed.
            return headers[0].trim()
        }
        return defaultValue
    }

    fun generateUniqueMessageID(message: JMessage): String {
        // The hash of subject, size and sent date is stable, so the same header-less message gets
        // the same id on every fetch; without a subject or sent date, the delegate's id is used
        // instead.
        return if (message.subject != null && message.sentDate != null) {
            digestUtilsDelegate.md5(message.subject + message.size + message.sentDate.toString())
        } else {
            messageUtilsDelegate.generateMessageId()
        }
    }

    private fun randomAttachmentName(): String {
        return "attachment" + __random.nextDouble()
    }

    fun message2JMessage(session: Session, message: MailMessage): JMessage {
        val jMessage = MessageIdMimeMessage(session, message.messageId)
        jMessage.subject = message.subject
        val from = Participants.toAddressArray(message.from)
        // With no sender in the model, the session's "mail.user" property becomes From; otherwise
        // only the first sender address is used.
        if (from == null) {
            jMessage.setFrom(session.getProperty("mail.user"))
        } else {
            jMessage.setFrom(from[0])
        }
        // The model's sentDate must be non-null here.
        jMessage.sentDate = Date(message.sentDate!!)
        jMessage.setRecipients(JMessage.RecipientType.TO, Participants.toAddressArray(message.to))
        jMessage.setRecipients(JMessage.RecipientType.CC, Participants.toAddressArray(message.cc))
        jMessage.setRecipients(JMessage.RecipientType.BCC, Participants.toAddressArray(message.bcc))
        // A new mail has no In-Reply-To; setHeader would write the text "null".
        message.inReplyTo?.let { jMessage.setHeader(inReplyToHeader, it) }

        if (message.hasAttachments()) {
            // With attachments, the body goes first in a multipart/mixed, followed by one part per
            // attachment file.
            val multipartRelated = MimeMultipart("mixed")
            if (message.messageBody.isAlternative()) {
                val alternativeBodyPartWrapper = MimeBodyPart()
                val multipartAlternative = MimeMultipart("alternative")

                val plainTextBodyPart = MimeBodyPart()
                // The plain part precedes the HTML part because MIME readers prefer the last
                // alternative they can show.
                plainTextBodyPart.setText(message.messageBody.plainText)
                multipartAlternative.addBodyPart(plainTextBodyPart)

                val htmlBodyPart = MimeBodyPart()
                htmlBodyPart.setContent(message.messageBody.html, htmlTextMimeType)
                multipartAlternative.addBodyPart(htmlBodyPart)

                alternativeBodyPartWrapper.setContent(multipartAlternative)
                multipartRelated.addBodyPart(alternativeBodyPartWrapper)
            } else if (message.messageBody.isHtmlOnly()) {
                val htmlBodyPart = MimeBodyPart()
                htmlBodyPart.setContent(message.messageBody.html, htmlTextMimeType)
                multipartRelated.addBodyPart(htmlBodyPart)
            } else if (message.messageBody.isPlainTextOnly()) {
                val plainTextBodyPart = MimeBodyPart()
                plainTextBodyPart.setText(message.messageBody.plainText)
                multipartRelated.addBodyPart(plainTextBodyPart)
            }
            // hasAttachments being true requires attachments to be non-null.
            message.attachments!!.forEach { attachment ->
                val messageBodyPart = MimeBodyPart()
                // JavaMail makes the file's DataHandler itself, so no activation class is used here
                // (under Robolectric this class and JavaMail sit in different class loaders).
                messageBodyPart.attachFile(attachment.filePath)
                messageBodyPart.fileName = attachment.name
                if (attachment.inline) {
                    // Inline files get their stored Content-ID back, so HTML references to it can
                    // resolve.
                    messageBodyPart.contentID = attachment.contentId
                    messageBodyPart.disposition = Part.INLINE
                } else {
                    messageBodyPart.disposition = Part.ATTACHMENT
                }
                multipartRelated.addBodyPart(messageBodyPart)
            }
            jMessage.setContent(multipartRelated)
        } else {
            if (message.messageBody.isAlternative()) {
                val multipart = MimeMultipart("alternative")
                val plainTextBodyPart = MimeBodyPart()
                plainTextBodyPart.setText(message.messageBody.plainText)
                multipart.addBodyPart(plainTextBodyPart)

                val htmlBodyPart = MimeBodyPart()
                htmlBodyPart.setContent(message.messageBody.html, htmlTextMimeType)
                multipart.addBodyPart(htmlBodyPart)
                jMessage.setContent(multipart)
            } else if (message.messageBody.isHtmlOnly()) {
                jMessage.setContent(message.messageBody.html, htmlTextMimeType)
            } else if (message.messageBody.isPlainTextOnly()) {
                jMessage.setText(message.messageBody.plainText)
            } else {
                // A message with no body text still gets an empty text/plain content.
                jMessage.setText("")
            }
        }
        return jMessage
    }
}
