package com.seldatra.mmn.message.model

import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.mapper.ChatRemoteService
import com.seldatra.mmn.message.model.mapper.toChatMessage
import com.seldatra.mmn.message.model.store.ChatDraftStore
import com.seldatra.mmn.message.model.store.ChatMessageStore
import com.seldatra.mmn.message.ui.ChatEmailData
import me.belrora.yoc.app.model.Supports
import me.belrora.yoc.app.ui.ContextKit
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.db.models.ChatDraft
import me.belrora.yoc.support.db.models.ChatMessage
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.db.models.Message
import me.belrora.yoc.support.serversdk.impl.ServerSdkImpl
import me.belrora.yoc.support.util.AppLog
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import rx.Observable
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import java.io.File
import java.io.IOException

/**
 * The messages of one conversation: stored ones, pages fetched from the chat server, messages the
 * other members send, and the messages this user sends (stored as sending first, replaced by the
 * server's copy once sent, or marked failed). Updates go out through observeMessageUpdate.
 */
class ChatMessageService(val store: ChatMessageStore,
                         val draftStore: ChatDraftStore,
                         val remote: ChatRemoteService) {

    val conversation: ChatConversation
        get() = store.conversation

    private val conversationId: String
        get() = conversation.conversationKey

    private val messageUpdateSubject = PublishSubject.create<List<ChatMessage>>()

    private val messageRemoveSubject = PublishSubject.create<ChatMessage>()

    private val draftUpdateSubject = PublishSubject.create<ChatDraft>()

    private val subscriptions = CompositeSubscription()

    init {
        subscriptions.add(remote.observeMessageUpdateOb()
                .filter { it.conversationId == conversationId }
                .flatMap { store.saveMessagesOB(listOf(it.toChatMessage())) }
                .subscribe({ messageUpdateSubject.onNext(it) }, { AppLog.debug(TAG, it.toString()) }))
    }

    fun observeMessageUpdate(): Observable<List<ChatMessage>> = messageUpdateSubject.asObservable()

    /** Local messages that were replaced by the copy the server stored. */
    fun observeMessageRemove(): Observable<ChatMessage> = messageRemoveSubject.asObservable()

    fun observeDraftUpdate(): Observable<ChatDraft> = draftUpdateSubject.asObservable()

    /** The newest stored messages, newest first. */
    fun loadMessagesOb(limit: Int): Observable<List<ChatMessage>> = store.loadMessagesOB(limit)

    /** The newest page from the server, stored. */
    fun fetchLatestMessagesOb(limit: Int): Observable<List<ChatMessage>> = fetchBeforeOb(null, limit)

    /** The page before the oldest stored message, stored; empty when the server has no more. */
    fun fetchOlderMessagesOb(limit: Int): Observable<List<ChatMessage>> =
            fetchBeforeOb(store.oldestMessage()?.sentDate?.time?.minus(1), limit)

    private fun fetchBeforeOb(timestamp: Long?, limit: Int): Observable<List<ChatMessage>> =
            remote.fetchMessageListBeforeOb(conversationId, timestamp, limit)
                    .flatMap { list -> store.saveMessagesOB(list.map { it.toChatMessage() }) }
                    .doOnNext { messageUpdateSubject.onNext(it) }

    fun markAsRead() = remote.markAsRead(conversationId)

    fun sendTextMessage(text: String) {
        sendTextMessageOb(text).subscribe({}, { AppLog.debug(TAG, it.toString()) })
    }

    fun sendTextMessageOb(text: String): Observable<ChatMessage> =
            sendOb(store.newEmptyMessage().apply { body = text })

    fun sendImageMessage(file: File) {
        sendFileMessageOb(file, null).subscribe({}, { AppLog.debug(TAG, it.toString()) })
    }

    fun sendVoiceMessageOb(file: File): Observable<ChatMessage> = sendFileMessageOb(file, TYPE_VOICE)

    /** Uploads the file, then sends a link to it; type 3 sends it as a voice clip. */
    fun sendFileMessageOb(file: File, type: Int?): Observable<ChatMessage> {
        val message = store.newFileMessage(file, type ?: 0)
        return uploadOb(file, message.mimeType).flatMap { url -> sendOb(message.toMessage(url, "")) }
    }

    fun sendDocumentMessage(document: Document) {
        sendDocumentMessageOb(document).subscribe({}, { AppLog.debug(TAG, it.toString()) })
    }

    /**
     * A document that has a url already is linked again; a local one is uploaded first. Emits
     * true once sent.
     */
    fun sendDocumentMessageOb(document: Document): Observable<Boolean> {
        val url = document.url
        if (url.isNullOrEmpty()) {
            return sendFileMessageOb(File(document.filePath), document.cType).map { true }
        }
        val link = ChatMessageStore.FileMessage(document.name, document.size ?: 0L,
                document.mimeType ?: "application/octet-stream", "filelink")
        return sendOb(link.toMessage(url, document.extra ?: "")).map { true }
    }

    fun forwardDocument(document: Document): Observable<Boolean> = sendDocumentMessageOb(document)

    /** Shares a mail: its body goes up as an HTML file, its header as the link's extra data. */
    fun sendEmailMessageOb(mail: Message): Observable<Boolean> {
        val data = ChatEmailData.from(mail)
        val file = File.createTempFile("mail", ".html")
        file.writeText(mail.readHtmlBody() ?: mail.readPlainBody() ?: "")
        val link = ChatMessageStore.FileMessage(data.subject, file.length(), "application/email", "email")
        return uploadOb(file, link.mimeType)
                .flatMap { url -> sendOb(link.toMessage(url, data.toJson())) }
                .map { true }
                .doOnTerminate { file.delete() }
    }

    private fun ChatMessageStore.FileMessage.toMessage(url: String, extra: String): ChatMessage =
            store.newEmptyMessage().also { it.body = toBody(url, extra) }

    /**
     * Stores the message as sending and sends it. Once sent, the local row is replaced by the
     * server's copy; on failure it stays, marked failed.
     */
    fun sendOb(message: ChatMessage): Observable<ChatMessage> {
        message.state = STATE_SENDING
        return store.saveMessagesOB(listOf(message))
                .doOnNext { messageUpdateSubject.onNext(it) }
                .flatMap { remote.sendMessageOb(message) }
                .flatMap { sent ->
                    store.removeMessage(message)
                    messageRemoveSubject.onNext(message)
                    store.saveMessagesOB(listOf(sent.toChatMessage()))
                }
                .doOnNext { messageUpdateSubject.onNext(it) }
                .doOnError {
                    message.state = STATE_FAILED
                    store.saveMessages(listOf(message))
                    messageUpdateSubject.onNext(listOf(message))
                }
                .map { it.first() }
    }

    /** Sends a failed message again. */
    fun resendOb(message: ChatMessage): Observable<ChatMessage> = sendOb(message)

    private fun uploadOb(file: File, mimeType: String): Observable<String> =
            Supports.getRxServerSdk().getFileUploadToken(conversationId).map { token ->
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", token.qnUploadToken)
                        .addFormDataPart("key", token.fileId)
                        .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse(mimeType), file))
                        .build()
                val request = Request.Builder().url(ServerSdkImpl.QINIU_UPLOAD_URL).post(body).build()
                OkHttpClient().newCall(request).execute().use {
                    if (!it.isSuccessful) throw IOException("upload failed: " + it.code())
                }
                // The object storage serves the file from its domain under the key it was stored with.
                ContextKit.INSTANCE.getString(R.string.hc_avatar_base_url) + "/" + token.fileId
            }

    fun loadDraft(): String = draftStore.findDraft(conversationId)?.text ?: ""

    /** An empty text removes the draft. */
    fun saveDraft(text: String) {
        val draft = draftStore.findDraftAndCreateIfNotExist(conversationId)
        draft.text = text
        if (text.isEmpty()) draftStore.removeDraft(draft) else draftStore.saveDraft(draft)
        draftUpdateSubject.onNext(draft)
    }

    fun disconnect() {
        subscriptions.clear()
    }

    companion object {
        private const val TAG = "ChatMessageService"
        const val STATE_SENT = 0
        const val STATE_SENDING = 1
        const val STATE_FAILED = 2
        const val TYPE_VOICE = 3
    }
}
