/*
 * Reads POP3 messages from a read-only folder. A message is found by its zero-based position in
 * the folder's UID list, and that position becomes the one-based number that javax.mail getMessage
 * expects. fetchMessages gets an inclusive range of positions from getUIDsInRange, then parses and
 * emits each message in that range. fetchMessage and getJMessageRawString find a single UID with
 * findUIDIndex. Each path opens the folder with _getReadOnlyFolder and closes it in a finally
 * block, so message objects are read only between those two calls.
 */
package me.belrora.yoc.support.mailer

import com.sun.mail.pop3.POP3Folder
import com.sun.mail.pop3.POP3Message
import java.io.PrintStream
import java.util.Arrays
import me.belrora.yoc.support.mailer.exceptions.FolderWithWrongTypeException
import me.belrora.yoc.support.mailer.exceptions.UIDNotFoundException
import me.belrora.yoc.support.util.IOUtils
import me.belrora.yoc.support.util.ProgressListener
import rx.Observable
import rx.lang.kotlin.emptyObservable

// UIDs of all messages in folder order (UIDL, read once per open folder)
private val POP3Folder.allUID: Array<String>
    get() = messages.map { getUID(it) }.toTypedArray()

/**
 * Mail session for POP3 accounts. Messages are located by their position
 * in the folder's UID list; deleting, moving and marking messages are not
 * supported and complete without doing anything.
 */
open class POP3MailSession (logStream: PrintStream?, authInfo: MailAuthInfo, attachmentPath: String, sessionStateListener: MailSession.OnSessionInvalidStateChangeListener?, refreshTokenListener: MailSession.OnRefreshTokenListener?) :
        MailSession(logStream, authInfo, attachmentPath, sessionStateListener, refreshTokenListener) {
    // Prefix added to every debug log line so output from several accounts can be told apart.
    private val debugPrefix = authInfo.email + ": DEBUG POP3: "

    override fun deleteMessages(folderName: String, uidList: List<String>): Observable<Void> {
        return emptyObservable()
    }

    override fun moveMessagesToTrash(folderName: String?, uidList: List<String>, trashFolderName: String?): Observable<Void> {
        return emptyObservable()
    }

    override fun markMessageSeen(folderName: String, uidList: List<String>): Observable<Void> {
        return Observable.empty()
    }

    override fun fetchMessages(folderName: String, boundaryUIDs: ArrayList<String>?, count: Int, forNew: Boolean, isCheckMail: Boolean): Observable<MailMessage> {
        return createObservable<MailMessage> { subscriber ->
            val folder = _getReadOnlyFolder(folderName)
            try {
                mailCheckLoggerDelegate.d(debugPrefix + " fetch messages start")
                val messages = folder.messages
                val allUID = folder.allUID
                mailCheckLoggerDelegate.d(debugPrefix + " fetch UID: " + Arrays.toString(allUID))
                // getUIDsInRange reads the folder's messages and UIDs itself, so the positions it
                // returns index the same folder order as messages and allUID here.
                val pair = getUIDsInRange(folder, forNew, boundaryUIDs, count)
                mailCheckLoggerDelegate.d(debugPrefix + " fetch boundaryUIDs: " + boundaryUIDs
                        + "\ncount: " + count
                        + "\n" + "start: " + pair.first + "\nend: " + pair.second)

                // When start is greater than end, the loop does not run and only onCompleted is
                // sent. For example, with no matching boundary and count 0, the range on a
                // 10-message folder is 10..9.
                for (i in pair.first..pair.second) {
                    // A new profile is built for each message, so no parsing state carries over
                    // from one message to the next.
                    val messageParserProfile = if (isCheckMail) {
                        POP3ProfileTest(attachmentPath)
                    } else {
                        POP3Profile(attachmentPath)
                    }
                    // messages and allUID are both in folder order, so the same zero-based index
                    // pairs each message with its UID.
                    val jMessage = messages[i]
                    val messageUID = allUID[i]
                    val message = parseMessage(jMessage, messageUID, messageParserProfile)
                    mailCheckLoggerDelegate.d(debugPrefix + " fetch message subject: " + message.subject
                            + "\ninReplyTo: " + message.inReplyTo + "\n"
                            + "messageId: " + message.messageId + "\nsize: " + message.size)
                    subscriber.onNext(message)
                }
                // Completion is signalled only after every message in the range has been emitted;
                // an exception stops emission and is passed to onError instead.
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // The folder is closed even when parsing throws part way through the loop.
                mailCheckLoggerDelegate.d(debugPrefix + " fetch messages finish")
                closeFolder(folder, false)
            }
        }
    }

    /**
     * Returns the inclusive start and end positions of the messages to fetch:
     * after the boundary when fetching new messages, otherwise up to [count]
     * messages before it (or before the end of the folder if no boundary UID matches).
     */
    fun getUIDsInRange(folder: POP3Folder, forNew: Boolean, boundaryUIDs: ArrayList<String>?, count: Int): Pair<Int, Int> {
        var forNew = forNew
        // A request for new messages falls back to fetching older ones when there is no boundary
        // list or, a few lines below, when no boundary UID is found.
        forNew = forNew && boundaryUIDs != null
        val messages = folder.messages
        val allUID = folder.allUID
        val allUIDArray = Arrays.asList(*allUID)
        var boundaryIndex = findUIDIndex(allUIDArray, boundaryUIDs)
        forNew = forNew && boundaryIndex != -1

        if (boundaryIndex == -1) {
            // If no boundary is found, the boundary is placed one past the last message, so the
            // older-messages branch takes the last count messages. For example, 10 messages and
            // count 3 give 7..9.
            boundaryIndex = messages.size
        }
        var start: Int
        var end: Int

        if (forNew) {
            // The range starts just after the boundary and its end is clamped to the last index.
            // For example, 10 messages, boundary 4 and count 3 give 5..7, while boundary 8 gives
            // 9..9.
            start = boundaryIndex + 1
            end = if (boundaryIndex + count <= messages.size - 1) {
                boundaryIndex + count
            } else {
                messages.size - 1
            }
        } else {
            // The range ends just before the boundary and its start is clamped at 0. For example,
            // boundary 2 and count 5 give 0..1, and boundary 0 gives the empty range 0..-1.
            start = if (boundaryIndex - count >= 0) boundaryIndex - count else 0
            end = boundaryIndex - 1
        }

        return Pair<Int, Int>(start, end)
    }

    override fun fetchMessage(folderName: String, messageUID: String, fetchHeader: Boolean, fetchBody: Boolean, fetchAllAttachment: Boolean, fetchAttachmentId: Int?, attachmentProgressListener: ProgressListener?): MailMessage {
        val folder = _getReadOnlyFolder(folderName)
        try {
            // The index is zero-based, and -1 means the UID is not in the folder.
            var index = findUIDIndex(Arrays.asList(*folder.allUID), listOf(messageUID))
            if (index == -1) {
                throw UIDNotFoundException(messageUID)
            }

            // A single attachment requested by id is added on top of the header, body and
            // all-attachment flags.
            val messageParserProfile = getMessageParserProfile(fetchHeader, fetchBody, fetchAllAttachment)
            if (fetchAttachmentId != null) {
                messageParserProfile.addFetchAttachment(fetchAttachmentId, attachmentProgressListener)
            }
            // The prefix increment turns the zero-based UID position into the one-based message
            // number that Folder.getMessage uses.
            var message = folder.getMessage(++index)
            return parseMessage(message, messageUID, messageParserProfile)
        } finally {
            closeFolder(folder, false)
        }
    }

    // A new MessageParser is built on each call, tagged with the account email as its source id;
    // subclasses may override how a message is parsed.
    open fun parseMessage(jMessage: javax.mail.Message, messageUID: String, messageParserProfile: MessageParserProfile): MailMessage {
        val messageParser = MessageParser(loggerDelegate, streamUtilsDelegate, docUtilsDelegate,
                digestUtilsDelegate, messageUtilsDelegate, mailCheckLoggerDelegate)
        messageParser.sourceId = authInfo.email
        return messageParser.parseMessage(jMessage, messageUID, messageParserProfile)
    }

    open fun getMessageParserProfile(fetchHeader: Boolean, fetchBody: Boolean, fetchAllAttachment: Boolean): MessageParserProfile {
        val messageParserProfile = MessageParserProfile(fetchHeader, fetchBody, fetchAllAttachment, attachmentPath)
        return messageParserProfile
    }

    // Boundary UIDs are tried in the order given, and the first one found in the folder wins, at
    // the index of its first occurrence. A null or empty list yields -1.
    private fun findUIDIndex(uidList: List<String>, boundaryUIDs: List<String>?): Int {
        if (boundaryUIDs == null || boundaryUIDs.isEmpty()) {
            return -1
        }
        for (messageId in boundaryUIDs) {
            if (uidList.contains(messageId)) {
                return uidList.indexOf(messageId)
            }
        }
        return -1
    }

    @Synchronized
    override fun _getReadOnlyFolder(folderName: String): POP3Folder {
        val folder = super._getReadOnlyFolder(folderName)
        if (folder !is POP3Folder) {
            throw FolderWithWrongTypeException()
        }
        return folder
    }

    override fun getJMessageRawString(folderName: String, messageUID: String): Observable<String> {
        return createObservable<String> { subscriber ->
            val pop3Folder = _getReadOnlyFolder(folderName)
            try {
                val uidList = Arrays.asList(*pop3Folder.allUID)
                val uidMappingPair = findUIDIndex(uidList, listOf(messageUID))
                if (uidMappingPair == -1) {
                    throw UIDNotFoundException(messageUID)
                }

                // The zero-based position is shifted to the one-based message number.
                val msg = pop3Folder.getMessage(uidMappingPair + 1)
                val pop3Message = msg as POP3Message
                // The raw MIME stream is read to a string as a whole, so the complete message
                // source is emitted as one value.
                val inputStream = pop3Message.mimeStream
                subscriber.onNext(IOUtils.readToString(inputStream))
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                closeFolder(pop3Folder, false)
            }
        }
    }
}
