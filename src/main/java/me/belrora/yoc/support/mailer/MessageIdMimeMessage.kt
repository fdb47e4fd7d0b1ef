package me.belrora.yoc.support.mailer

import javax.mail.Session
import javax.mail.internet.MimeMessage

/**
 * A MimeMessage that keeps the Message-ID the app gave it instead of making a new one on save.
 */
class MessageIdMimeMessage(session: Session, private val messageId: String?) : MimeMessage(session) {

    override fun updateMessageID() {
        if (messageId == null) {
            super.updateMessageID()
        } else {
            setHeader("Message-ID", messageId)
        }
    }
}
