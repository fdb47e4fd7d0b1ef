/*
 * Wraps one mail source around a JavaMail Session built from MailAuthInfo. The store and transport
 * protocol names are derived once, the store is connected lazily by connectedStore and kept until
 * it drops or closeStore clears it, and each send opens and closes its own transport. Every login
 * goes through connect, which feeds changeValidState so listeners hear only changes of the valid
 * flag. createObservable turns blocking JavaMail work into Observables that run it on
 * subscription; subclasses implement the UID-based operations on folders opened by
 * _getReadOnlyFolder and _getReadWriteFolder.
 */
package me.belrora.yoc.support.mailer

import com.sun.mail.pop3.POP3SSLStore
import com.sun.mail.pop3.POP3Store
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.PrintStream
import java.util.Properties
import java.util.UUID
import javax.mail.AuthenticationFailedException
import javax.mail.Folder
import javax.mail.MessagingException
import javax.mail.Service
import javax.mail.Session
import javax.mail.Store
import me.belrora.yoc.support.util.AppLog
import me.belrora.yoc.support.util.HashUtils
import me.belrora.yoc.support.util.ProgressListener
import me.belrora.yoc.support.util.StreamUtils
import rx.Observable
import rx.Subscriber
import rx.observers.SafeSubscriber

/**
 * One mail source: the JavaMail session with its store (IMAP or POP3, opened on first use) and
 * SMTP for sending. Subclasses read and change messages by UID.
 */
abstract class MailSession(logStream: PrintStream?,
                           protected val authInfo: MailAuthInfo,
                           protected val attachmentPath: String,
                           private val sessionStateListener: OnSessionInvalidStateChangeListener?,
                           private val refreshTokenListener: OnRefreshTokenListener?) {

    interface OnSessionInvalidStateChangeListener {
        fun onSessionInvalidStateChange(isValid: Boolean)
    }

    interface OnRefreshTokenListener {
        fun onRefreshToken(token: String)
    }

    /**
     * Examples: inProtocol "IMAPS" gives "imaps"; "pop" with inSecure "tls" gives "pop3s";
     * anything not starting with imap counts as POP3.
     */
    private val storeProtocol = (if (authInfo.inProtocol.startsWith("imap", true)) "imap" else "pop3") +
            if (isSsl(authInfo.inProtocol, authInfo.inSecure)) "s" else ""
    /**
     * "smtp" never ends in s, so only outSecure equal to tls, in any case, selects smtps.
     */
    private val transportProtocol = if (isSsl("smtp", authInfo.outSecure)) "smtps" else "smtp"

    /**
     * getInstance, unlike getDefaultInstance, gives each source its own session, so these
     * properties and the debug stream are not shared.
     */
    protected val session: Session = Session.getInstance(Properties().apply {
        put("mail.user", authInfo.email)
        put("mail.smtp.auth", "true")
        put("mail.smtps.auth", "true")
        // Another mail library on the class path (GreenMail's, in tests) may name its own pop3 stores.
        put("mail.pop3.class", POP3Store::class.java.name)
        put("mail.pop3s.class", POP3SSLStore::class.java.name)
        // Reading a mail peeks (BODY.PEEK[]), so it stays unseen on the server until marked seen.
        put("mail.imap.peek", "true")
        put("mail.imaps.peek", "true")
        // Timeouts in milliseconds, 30 s to connect and 60 s per read, set only for the two
        // protocols in use.
        listOf(storeProtocol, transportProtocol).forEach {
            put("mail.$it.connectiontimeout", "30000")
            put("mail.$it.timeout", "60000")
        }
    })

    /**
     * Guarded by this object's monitor: connectedStore is synchronized and closeStore locks the
     * same object.
     */
    private var store: Store? = null
    /**
     * Starts true, so a first good login sends no notice while a first refused one reports false.
     */
    private var valid = true

    protected val loggerDelegate: LoggerDelegate = object : LoggerDelegate {
        override fun i(tag: String, message: String) = AppLog.info(tag, message)
        override fun d(tag: String, message: String) = AppLog.debug(tag, message)
    }
    protected val streamUtilsDelegate: StreamUtilsDelegate = object : StreamUtilsDelegate {
        override fun writeToFile(inputStream: InputStream, destination: File, total: Long,
                                 listeners: List<ProgressListener?>?): Boolean =
                StreamUtils.writeToFile(inputStream, destination, total, listeners)
    }
    protected val docUtilsDelegate: DocUtilsDelegate = object : DocUtilsDelegate {
        // "report.pdf" gives "pdf"; a name without a dot gives an empty string.
        override fun getExtensionName(fileName: String): String = fileName.substringAfterLast('.', "")
    }
    protected val digestUtilsDelegate: DigestUtilsDelegate = object : DigestUtilsDelegate {
        override fun md5(text: String): String = HashUtils.md5(text)
    }
    protected val messageUtilsDelegate: MessageUtilsDelegate = object : MessageUtilsDelegate {
        // Unique left part from a random UUID, with the incoming host as domain.
        override fun generateMessageId(): String = "${UUID.randomUUID()}@${authInfo.inHost}"
    }
    protected val mailCheckLoggerDelegate: MailCheckLoggerDelegate = object : MailCheckLoggerDelegate {
        override fun d(message: String) = AppLog.debug("MailCheck", message)
    }

    init {
        if (logStream != null) {
            session.debugOut = logStream
        }
        // Debug output goes to logStream when one is given; with only authInfo.debug set, JavaMail
        // keeps its default debug stream.
        session.debug = authInfo.debug || logStream != null
    }

    abstract fun deleteMessages(folderName: String, uidList: List<String>): Observable<Void>

    abstract fun markMessageSeen(folderName: String, uidList: List<String>): Observable<Void>

    abstract fun moveMessagesToTrash(folderName: String?, uidList: List<String>, trashFolderName: String?): Observable<Void>

    abstract fun fetchMessages(folderName: String, boundaryUIDs: ArrayList<String>?, count: Int, forNew: Boolean,
                               isCheckMail: Boolean): Observable<MailMessage>

    @Throws(MessagingException::class, IOException::class)
    abstract fun fetchMessage(folderName: String, messageUID: String, fetchHeader: Boolean, fetchBody: Boolean,
                              fetchAllAttachment: Boolean, fetchAttachmentId: Int?,
                              attachmentProgressListener: ProgressListener?): MailMessage

    abstract fun getJMessageRawString(folderName: String, messageUID: String): Observable<String>

    // Body texts, inline parts and the list of attachments
    @Throws(MessagingException::class, IOException::class)
    fun fetchMessageNow(folderName: String, messageUID: String): MailMessage =
            fetchMessage(folderName, messageUID, false, true, false, null, null)

    // Writes one attachment, the part numbered attachmentId, to its file
    @Throws(MessagingException::class, IOException::class)
    fun fetchAttachment(folderName: String, messageUID: String, attachmentId: Int, listener: ProgressListener?) {
        fetchMessage(folderName, messageUID, false, false, false, attachmentId, listener)
    }

    /**
     * Unlike fetchMessageNow, this runs nothing until subscribed, and errors arrive through
     * onError.
     */
    fun fetchHeader(messageUID: String, folderName: String): Observable<MailMessage> = createObservable {
        it.onNext(fetchMessage(folderName, messageUID, true, false, false, null, null))
    }

    /**
     * The "*" pattern lists the folders at every level under the default folder, by full name;
     * connects the store if needed.
     */
    @Throws(MessagingException::class)
    fun listFolderNames(): List<String> = connectedStore().defaultFolder.list("*").map { it.fullName }

    fun sendMessage(message: MailMessage): Observable<MailMessage> = createObservable {
        // Stamped on the caller's message, so the emitted message carries it too.
        message.sentDate = message.sentDate ?: System.currentTimeMillis()
        val jMessage = MessageParser(loggerDelegate, streamUtilsDelegate, docUtilsDelegate, digestUtilsDelegate,
                messageUtilsDelegate, mailCheckLoggerDelegate).message2JMessage(session, message)
        // transport.sendMessage, unlike Transport.send, does not call saveChanges itself, so
        // headers are updated here first.
        jMessage.saveChanges()
        // A fresh transport per send, logged in through connect, so an SMTP refusal also marks the
        // source invalid.
        val transport = connect(session.getTransport(transportProtocol), authInfo.outHost, authInfo.outPort)
        try {
            transport.sendMessage(jMessage, jMessage.allRecipients)
        } finally {
            transport.close()
        }
        it.onNext(message)
    }

    fun getAccessToken(): String? = authInfo.atoken

    fun closeStore(): Observable<Void> = createObservable {
        synchronized(this) {
            // Taking the same lock as connectedStore keeps a close from interleaving with a
            // reconnect; the next folder call connects again.
            store?.close()
            store = null
        }
    }

    /**
     * Runs block on subscription and completes after it; a throw from block ends in onError. A
     * block may complete the subscriber itself, later terminal calls are then dropped.
     */
    protected fun <T> createObservable(block: (Subscriber<in T>) -> Unit): Observable<T> {
        return Observable.create<T> { subscriber ->
            val safeSubscriber = SafeSubscriber(subscriber)
            try {
                block(safeSubscriber)
                // SafeSubscriber ignores this when block already completed or failed the
                // subscriber.
                safeSubscriber.onCompleted()
            } catch (t: Throwable) {
                safeSubscriber.onError(t)
            }
        }
    }

    @Throws(MessagingException::class)
    protected fun closeFolder(folder: Folder, expunge: Boolean) {
        // JavaMail throws IllegalStateException when closing a folder that is not open, hence the
        // check.
        if (folder.isOpen) {
            folder.close(expunge)
        }
    }

    protected fun invalidUid(): Long = -1L

    @Throws(MessagingException::class)
    open fun _getReadOnlyFolder(folderName: String): Folder = openFolder(folderName, Folder.READ_ONLY)

    @Throws(MessagingException::class)
    open fun _getReadWriteFolder(folderName: String): Folder = openFolder(folderName, Folder.READ_WRITE)

    /**
     * The caller owns the opened folder and must close it, for example with closeFolder.
     */
    private fun openFolder(folderName: String, mode: Int): Folder {
        val folder = connectedStore().getFolder(folderName)
        folder.open(mode)
        return folder
    }

    @Synchronized
    private fun connectedStore(): Store {
        // A cached store is reused only while connected; a dropped one is replaced by a freshly
        // connected store.
        store?.let { if (it.isConnected) return it }
        val newStore = connect(session.getStore(storeProtocol), authInfo.inHost, authInfo.inPort)
        store = newStore
        return newStore
    }

    /**
     * Logs in with the source's credentials. A refused login marks the source invalid (and asks
     * for a new token with OAuth) before it is thrown on; the next good login marks it valid.
     */
    private fun <T : Service> connect(service: T, host: String?, port: Int): T {
        // A null authType compares as not equal, so such sources log in with the password.
        val oauth = authInfo.authType.equals("oauth2", true)
        try {
            service.connect(host, port, authInfo.email, if (oauth) authInfo.atoken else authInfo.password)
        } catch (e: AuthenticationFailedException) {
            changeValidState(false)
            if (oauth) {
                // The listener is handed the source's email address.
                refreshTokenListener?.onRefreshToken(authInfo.email)
            }
            throw e
        }
        changeValidState(true)
        return service
    }

    @Synchronized
    private fun changeValidState(isValid: Boolean) {
        // Notifies only on a change, so repeated failures report false once.
        if (valid != isValid) {
            valid = isValid
            sessionStateListener?.onSessionInvalidStateChange(isValid)
        }
    }

    /**
     * "pop3s" or "IMAPS" is SSL by suffix; "imap" with secure "TLS" is SSL by setting.
     */
    private fun isSsl(protocol: String, secure: String?): Boolean =
            protocol.endsWith("s", true) || secure.equals("tls", true)
}
