package me.belrora.yoc.support.util

import java.io.PrintStream
import me.belrora.yoc.support.mailer.IMAPMailSession
import me.belrora.yoc.support.mailer.MailAuthInfo
import me.belrora.yoc.support.mailer.MailSession
import me.belrora.yoc.support.mailer.POP3MailSession

object MailSessionFactory {

    /**
     * An IMAP session when the source receives with "imap" or "imaps", a POP3 session otherwise;
     * each picks plain or SSL from the endpoint itself. logStream, when given, gets the protocol log.
     */
    fun create(logStream: PrintStream?,
               authInfo: MailAuthInfo,
               attachmentPath: String,
               sessionStateListener: MailSession.OnSessionInvalidStateChangeListener?,
               refreshTokenListener: MailSession.OnRefreshTokenListener?): MailSession {
        return if (authInfo.inProtocol.startsWith("imap", true)) {
            IMAPMailSession(logStream, authInfo, attachmentPath, sessionStateListener, refreshTokenListener)
        } else {
            POP3MailSession(logStream, authInfo, attachmentPath, sessionStateListener, refreshTokenListener)
        }
    }
}
