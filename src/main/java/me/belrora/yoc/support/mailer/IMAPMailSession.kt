/*
 * Runs mail operations against an IMAP server: it registers the "imap" and "imaps" store
 * providers, then deletes messages, marks them seen, moves them to trash, lists messages, fetches
 * single messages and reads raw MIME text. Each operation opens a folder through the overridden
 * folder getters, which reject any folder that is not an IMAPFolder, looks messages up by UID, and
 * then calls closeFolder. Write paths pass true to closeFolder and read paths pass false. Most
 * operations are wrapped in createObservable, so their work runs on subscription, while
 * fetchMessage runs at once on the caller's thread. UID strings are parsed to Long; a bad UID
 * silently ends a write operation but makes a single-message read throw UIDNotFoundException.
 */
package me.belrora.yoc.support.mailer

import com.sun.mail.iap.Response
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.IMAPMessage
import me.belrora.yoc.support.mailer.exceptions.FolderWithWrongTypeException
import me.belrora.yoc.support.mailer.exceptions.UIDNotFoundException
import me.belrora.yoc.support.util.IOUtils
import me.belrora.yoc.support.util.ProgressListener
import rx.Observable
import java.io.IOException
import java.io.PrintStream
import java.util.Collections
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.NoSuchProviderException
import javax.mail.Provider

/******************************************************************************
 *
 * IMAPMailSession
 *
 ******************************************************************************/

open class IMAPMailSession(
  logStream: PrintStream?,
  authInfo: MailAuthInfo,
  attachmentPath: String,
  sessionStateListener: MailSession.OnSessionInvalidStateChangeListener?,
  refreshTokenListener: MailSession.OnRefreshTokenListener?
) : MailSession(logStream, authInfo, attachmentPath, sessionStateListener, refreshTokenListener) {

  init {
    try {
      // Registering both providers on the session makes the "imap" and "imaps" protocols resolve
      // to ImapStore and ImapSslStore, so any store the base class opens uses these classes.
      session.setProvider(
        Provider(
          Provider.Type.STORE,
          "imap",
          ImapStore::class.java.name,
          "Belrora",
          "1.0.0"
        )
      )
      session.setProvider(
        Provider(
          Provider.Type.STORE,
          "imaps",
          ImapSslStore::class.java.name,
          "Belrora",
          "1.0.0"
        )
      )
    } catch (e: NoSuchProviderException) {
      // A failed registration is rethrown unchecked, so constructing the session fails.
      throw RuntimeException(e)
    }
  }

  override fun deleteMessages(
    folderName: String,
    uidList: List<String>
  ): Observable<Void> {
    return createObservable {
      val folder = _getReadWriteFolder(folderName)

      val uids: LongArray
      // A single UID that is not a decimal Long aborts the whole batch and emits nothing; for
      // example, ["5", "x"] flags no message.
      try {
        uids = uidList.toLongArray()
      } catch (e: NumberFormatException) {
        return@createObservable
      }

      val messages = folder.getMessagesByUID(uids)
      // getMessagesByUID gives null entries for UIDs absent from the folder, and the safe call
      // skips them.
      messages.indices.forEach { i -> messages[i]?.setFlag(Flags.Flag.DELETED, true) }

      closeFolder(folder, true)
    }
  }

  override fun markMessageSeen(
    folderName: String,
    uidList: List<String>
  ): Observable<Void> {
    return createObservable {
      val folder = _getReadWriteFolder(folderName)

      val uids: LongArray
      try {
        uids = uidList.toLongArray()
      } catch (e: NumberFormatException) {
        return@createObservable
      }

      val messages = folder.getMessagesByUID(uids)
      messages.indices.forEach { i -> messages[i]?.setFlag(Flags.Flag.SEEN, true) }

      closeFolder(folder, true)
    }
  }

  override fun moveMessagesToTrash(
    folderName: String?,
    uidList: List<String>,
    trashFolderName: String?
  ): Observable<Void> {
    return createObservable {
      // A null or blank source or trash name ends the operation before any folder is opened.
      if (folderName.isNullOrBlank() || trashFolderName.isNullOrBlank()) {
        return@createObservable
      }

      val folder = _getReadWriteFolder(folderName!!)
      val trashFolder = _getReadWriteFolder(trashFolderName!!)

      val uids: LongArray
      try {
        uids = uidList.toLongArray()
      } catch (e: NumberFormatException) {
        return@createObservable
      }

      // Missing UIDs are dropped here, so the copy and the flagging below see only messages that
      // exist.
      val messages = folder.getMessagesByUID(uids).filterNotNull().toTypedArray()

      // The copy runs before any DELETED flag is set, so a failing copy throws while the source
      // messages are still unmarked.
      folder.copyMessages(messages, trashFolder)

      messages.indices.forEach { i -> messages[i].setFlag(Flags.Flag.DELETED, true) }

      closeFolder(folder, true)
      closeFolder(trashFolder, true)
    }
  }

  @Throws(MessagingException::class, IOException::class)
  override fun fetchMessages(
    folderName: String,
    boundaryUIDs: ArrayList<String>?,
    count: Int,
    forNew: Boolean,
    isCheckMail: Boolean
  ): Observable<MailMessage> {
    return createObservable {
      val folder = _getReadOnlyFolder(folderName)

      try {
        // For example, with boundaries ["7", "12"], forNew true asks for UIDs 13 to the last, and
        // forNew false asks for UIDs 1 to 6; with no boundaries, the whole folder is requested.
        val (uid: Long, lastUid: Long) = uidRangeOf(boundaryUIDs, forNew)
        val messages = folder.getMessagesByUID(uid, lastUid)

        // An empty range completes the observable with no items.
        if (messages.isEmpty()) return@createObservable
        // Only the last (newest) count messages in the returned order are kept, and only those get
        // headers prefetched and parsed.
        val subMsgs = sliceMessages(messages, count)
        // The header items for all kept messages are fetched in one call before parsing begins.
        folder.fetch(subMsgs, headerFetchProfile())
        subMsgs.indices.forEach { i ->
          val msg = subMsgs[i]
          val imapMessage = msg as IMAPMessage

          // Each message gets its own parser, tagged with the account email as its source id.
          val messageParser = MessageParser(
            loggerDelegate,
            streamUtilsDelegate,
            docUtilsDelegate,
            digestUtilsDelegate,
            messageUtilsDelegate,
            mailCheckLoggerDelegate
          )
          messageParser.sourceId = authInfo.email

          // The UID sent with each parsed message is read back from the folder, not taken from the
          // boundary list.
          it.onNext(
            messageParser.parseMessage(
              msg,
              folder.getUID(msg).toString(),
              IMAPHeaderProfile(attachmentPath)
            )
          )
        }
      } finally {
        // This runs on success and on failure, so the read-only folder is always closed; a throw
        // still reaches the subscriber as an error.
        closeFolder(folder, false)
      }
    }
  }

  private fun sliceMessages(messages: Array<Message>, msgCount: Int): Array<Message> {
    // Arrays no longer than msgCount are returned unchanged, as the same array object.
    return if (messages.count() > msgCount) {
      // Example: 10 messages with count 3 keep indices 7 to 9, the newest. A count of 0 or less
      // yields an empty array.
      messages.sliceArray(IntRange(messages.count() - msgCount, messages.count() - 1))
    } else messages
  }

  // UIDs after the newest known one, or before the oldest one; -1 stands for the last UID
  private fun uidRangeOf(
    list: ArrayList<String>?,
    newer: Boolean
  ): Pair<Long, Long> {
    // The newest boundary is taken when newer is true and the oldest otherwise; no boundaries give
    // invalidUid().
    val uid = findUidInList(list, newer)
    // useUid is true only when fetching newer messages and a boundary was found.
    val useUid = !(!newer || uid == invalidUid())

    val startUid = if (useUid) uid + 1 else 1
    // Older fetches end just below the oldest boundary; every other case ends at -1.
    val lastUid = if (!useUid && uid != invalidUid()) uid - 1 else -1L

    return Pair(startUid, lastUid)
  }

  @Throws(MessagingException::class, IOException::class)
  override fun fetchMessage(
    folderName: String,
    messageUID: String,
    fetchHeader: Boolean,
    fetchBody: Boolean,
    fetchAllAttachment: Boolean,
    fetchAttachmentId: Int?,
    attachmentProgressListener: ProgressListener?
  ): MailMessage {
    // The folder is opened before the try, so a failure to open it throws without a close.
    val folder = _getReadOnlyFolder(folderName)

    try {
      val uid = parseUid(messageUID)

      // Both unparsable strings and strings equal to the sentinel end up here.
      if (uid == invalidUid()) {
        throw UIDNotFoundException(uid.toString())
      }

      val msg = folder.getMessageByUID(uid) ?: throw UIDNotFoundException(uid.toString())
      val profile = getMessageParserProfile(fetchHeader, fetchBody, fetchAllAttachment)

      // A requested attachment id is added to the profile after it is built, together with its
      // progress listener.
      fetchAttachmentId?.let { profile.addFetchAttachment(it, attachmentProgressListener) }
      return parseMessage(msg, messageUID, profile)
    } finally {
      closeFolder(folder, false)
    }
  }

  /**
   * Builds a fresh parser for each call, like the list path, so no parser state is shared between
   * messages.
   */
  open fun parseMessage(
    jMessage: Message,
    messageUID: String,
    messageParserProfile: MessageParserProfile
  ): MailMessage {
    val messageParser = MessageParser(
      loggerDelegate,
      streamUtilsDelegate,
      docUtilsDelegate,
      digestUtilsDelegate,
      messageUtilsDelegate,
      mailCheckLoggerDelegate
    )
    messageParser.sourceId = authInfo.email

    return messageParser.parseMessage(jMessage, messageUID, messageParserProfile)
  }

  /**
   * The profile is built from the three flags plus the session's attachment path.
   */
  open fun getMessageParserProfile(
    fetchHeader: Boolean,
    fetchBody: Boolean,
    fetchAllAttachment: Boolean
  ): MessageParserProfile {
    return MessageParserProfile(fetchHeader, fetchBody, fetchAllAttachment, attachmentPath)
  }

  private fun findUidInList(list: List<String>?, newer: Boolean): Long {
    if (list == null || list.isEmpty()) {
      return invalidUid()
    }
    // Numeric order for UID strings: shorter first, then lexicographic
    Collections.sort(list, compareBy<String>({ it.length }, { it }))

    // After sorting, the last entry is the highest UID and the first is the lowest; the sort
    // reorders the caller's list, and a non-numeric entry makes toLong throw.
    val uid = if (newer) list[list.size - 1] else list[0]
    return uid.toLong()
  }

  @Throws(MessagingException::class)
  private fun searchUidsInRange(
    folder: IMAPFolder,
    start: String,
    end: String?
  ): List<Long> {
    // The UID SEARCH runs through doCommand; a null or non-Response result yields an empty list.
    val result = folder.doCommand(UidSearchCommand(start, end))

    val uids: MutableList<Long> = ArrayList()
    if (result is Response) {
      val response = result as Response

      var uid = response.readLong()
      // Numbers are read until readLong returns -1, which ends the list.
      while (uid != -1L) {
        uids.add(uid)
        uid = response.readLong()
      }
    }

    return uids
  }

  private fun List<Long>.toUnboxedArray(): LongArray {
    val ret = LongArray(this.size)
    this.indices.forEach { i -> ret[i] = this[i] }

    return ret
  }

  /**
   * A non-numeric entry throws NumberFormatException, which the write operations catch.
   */
  private fun List<String>.toLongArray(): LongArray {
    val ret = LongArray(this.size)
    this.indices.forEach { i -> ret[i] = this[i].toLong() }

    return ret
  }

  /**
   * Parse failures are mapped to the invalidUid() sentinel instead of being thrown, and callers
   * compare against it.
   */
  private fun parseUid(uidString: String): Long {
    try {
      return uidString.toLong()
    } catch (e: NumberFormatException) {
      return invalidUid()
    }
  }

  // Items prefetched for every listed message
  protected open fun headerFetchProfile(): FetchProfile {
    // The envelope, size and flags, plus the three named headers, are requested for each listed
    // message.
    val profile = FetchProfile()
    profile.add(FetchProfile.Item.ENVELOPE)
    profile.add(FetchProfile.Item.SIZE)
    profile.add(FetchProfile.Item.FLAGS)
    profile.add("In-Reply-To")
    profile.add("Message-Id")
    profile.add("Content-Id")
    return profile
  }

  @Synchronized
  @Throws(MessagingException::class)
  override fun _getReadOnlyFolder(folderName: String): IMAPFolder {
    val folder = super._getReadOnlyFolder(folderName)
    // A folder of another type raises FolderWithWrongTypeException, so callers can rely on
    // IMAP-only calls.
    if (folder !is IMAPFolder) {
      throw FolderWithWrongTypeException()
    }

    return folder
  }

  @Synchronized
  @Throws(MessagingException::class)
  override fun _getReadWriteFolder(folderName: String): IMAPFolder {
    val folder = super._getReadWriteFolder(folderName)
    if (folder !is IMAPFolder) {
      throw FolderWithWrongTypeException()
    }

    return folder
  }

  override fun getJMessageRawString(
    folderName: String,
    messageUID: String
  ): Observable<String> {
    return createObservable {
      val folder = _getReadOnlyFolder(folderName)

      try {
        val uid = parseUid(messageUID)

        if (uid == invalidUid()) {
          throw UIDNotFoundException(uid.toString())
        }

        val message = folder.getMessageByUID(uid) ?: throw UIDNotFoundException(uid.toString())
        // The message's full MIME stream is read into one string and emitted as a single item.
        it.onNext(IOUtils.readToString((message as IMAPMessage).mimeStream))
      } finally {
        closeFolder(folder, false)
      }
    }
  }
}
