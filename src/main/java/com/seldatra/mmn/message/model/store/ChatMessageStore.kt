/*
 * Gives one account's view of a single conversation's messages stored through a DAO session. It
 * counts, finds, loads, inserts and removes messages, wrapping some calls in Observables built by
 * dbObservable. Saving through saveMessagesOB inserts the batch first and then fires a
 * received-file event for each message that carries attachments. It also builds new outgoing
 * messages and the JSON body describing a file to send.
 */
package com.seldatra.mmn.message.model.store

import android.content.Context
import android.media.MediaMetadataRetriever
import com.fasterxml.jackson.databind.ObjectMapper
import com.seldatra.mmn.account.AccountUtils
import com.seldatra.mmn.message.model.store.ObservableUtilsKt.dbObservable
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.db.models.ChatMessage
import me.belrora.yoc.support.db.models.ChatMessageDao
import me.belrora.yoc.support.db.models.DaoSession
import rx.Observable
import java.io.File
import java.util.Date
import java.util.UUID

/**
 * All queries are limited to this conversation's conversationKey, except findMessageOB, which
 * matches messageId alone.
 */
class ChatMessageStore(
        val account: Account,
        val conversation: ChatConversation,
        val daoSession: DaoSession) {


    private val context: Context by lazy { Application.getInstance().applicationContext }

    fun messageCount(): Long {
        return ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.conversationId.eq(conversation.conversationKey)).count()
    }

    /**
     * Fetches at most the two newest unflagged messages, newest first, so the last element is the
     * second newest. With only one match it returns that message, and with none it returns null.
     */
    fun secondLatestMessage(): ChatMessage? {
        val messages = ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.conversationId.eq(conversation.conversationKey),
                ChatMessageDao.Properties.flagged.eq(false)).orderDesc(ChatMessageDao.Properties.timestamp).limit(2).list()
        return messages.lastOrNull()
    }

    fun oldestMessage(): ChatMessage? {
        val messages = ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.conversationId.eq(conversation.conversationKey))
                .orderAsc(ChatMessageDao.Properties.timestamp).limit(1).list()
        return messages.firstOrNull()
    }

    /**
     * Emits up to limit messages, newest first, then completes.
     */
    fun loadMessagesOB(limit: Int): Observable<List<ChatMessage>> {
        return dbObservable {
            val messages = ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.conversationId.eq(conversation.conversationKey))
                    .orderDesc(ChatMessageDao.Properties.timestamp).limit(limit).list()
            it.onNext(messages ?: emptyList())
            it.onCompleted()
        }
    }

    /**
     * Inserts the whole batch before any event fires, then emits the same list it was given.
     */
    fun saveMessagesOB(messages: List<ChatMessage>): Observable<List<ChatMessage>> {
        return dbObservable {
            saveMessages(messages)
            messages.forEach {
                saveDocumentIn(it)
            }
            it.onNext(messages)
            it.onCompleted()
        }
    }

    fun saveDocumentIn(message: ChatMessage) {
        // Fires no event when the message has no attachments or the conversation has no contacts.
        val document = message.attachments ?: return
        // Recipients are the contacts' emails, minus any address the account counts as itself.
        val members = conversation.contacts?.map { it.email }?.filter { !account.isMyself(it) } ?: return
        val userEmail = message.senderEmail
        Events.fireEvent(Events.ChatFileReceivedEvent(document,userEmail,members))
    }

    fun saveMessages(messages: List<ChatMessage>) {
        ChatMessage.insertAll(daoSession, *messages.toTypedArray())
    }

    fun findMessageOB(messageId: String): Observable<ChatMessage> {
        return dbObservable {
            it.onNext(ChatMessage.queryAll(daoSession).where(
                    ChatMessageDao.Properties.messageId.eq(messageId)).unique())
            it.onCompleted()
        }
    }

    //Remove message
    fun removeMessage(message: ChatMessage) {
        ChatMessage.remove(daoSession, message)
    }

    //Remove message
    fun removeMessageOB(message: ChatMessage): Observable<Unit>  {
        return dbObservable {
            ChatMessage.remove(daoSession, message)
            it.onCompleted()
        }
    }

    //Create a new message with current conversation
    fun newEmptyMessage(): ChatMessage {
        val accountIdentity = conversation.ownerEmail
        val senderEmail = account.emailSources.map { it.auth.name }
                .firstOrNull { accountIdentity.contains(it) }
                ?: AccountUtils.getDefaultSource(account).auth.name

        return ChatMessage().apply {
            messageId = UUID.randomUUID().toString()
            conversationId = this@ChatMessageStore.conversation.conversationKey
            sentDate = Date()
            this.senderEmail = senderEmail
            body = ""
            recipientEmail = ""
            threadTag = ""
            // A flagged message is skipped by secondLatestMessage's query.
            setFlagged(true)
        }
    }

    /** The link part of a file message body; type "filelink" or "email". */
    class FileMessage(val name: String, val size: Long, val mimeType: String, val type: String) {
        /**
         * Produces JSON of the form
         * {"type":type,"data":{"size":…,"name":…,"type":mimeType,"url":url,"extra":extra}}, with
         * the file's MIME type nested under data.
         */
        fun toBody(url: String, extra: String): String = ObjectMapper().writeValueAsString(mapOf("type" to type,
                "data" to mapOf("size" to size, "name" to name, "type" to mimeType, "url" to url, "extra" to extra)))
    }

    /** Name, size and type of a file to send; type 3 is a voice clip (size = seconds). */
    fun newFileMessage(file: File, type: Int): FileMessage =
            FileMessage(file.name, getFileSize(file, type), getFileMimeType(file, type), "filelink")

    /**
     * For type 3 the size field holds whole seconds of audio, not bytes.
     */
    private fun getFileSize(file: File, type: Int): Long {
        return when (type) {
            3 -> getAudioDuration(file).toLong()
            else -> file.length()
        }
    }

    private fun getFileMimeType(file: File, type: Int): String {
        return when (type) {
            // Type 3 is always labelled audio/AMR whatever the file holds. Other files fall back
            // to application/octet-stream when no MIME type is found.
            3 -> "audio/AMR"
            else -> DocumentIntents.getMimeType(file) ?: "application/octet-stream"
        }
    }

    //Calculate the audio duration
    private fun getAudioDuration(file: File): Int {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(file.absolutePath)
        // The metadata value is a millisecond count parsed as an Int. A missing value becomes 0.
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
        // Integer division truncates, so 2500 ms gives 2 seconds.
        return duration / 1000
    }
}
