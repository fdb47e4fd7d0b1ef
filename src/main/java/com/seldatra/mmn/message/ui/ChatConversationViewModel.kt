/*
 * Keeps one in-memory list of chat messages that the list view draws, and feeds it from several
 * streams: the message service's update and remove streams (subscribed as soon as the object is
 * built), the stored-then-latest load, and older pages on refresh. Every change to the list runs
 * on the main thread through merge or remove. The list stays unique by messageId and sorted by
 * sentAt, and the view is redrawn in full after each change. The list, refresh and edit views are
 * attached later and may be missing, in which case the steps that need them are skipped. Sends are
 * fire-and-forget; their errors are only logged. disconnect saves the draft, releases the player
 * and drops every subscription.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.media.MediaPlayer
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatConversationService
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.displayNameInChat
import com.seldatra.mmn.message.model.ChatMessageService
import com.seldatra.mmn.message.model.MessageFilters
import com.seldatra.mmn.message.ui.ViewExtensionsKt.setViewVisible
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.document.store.DocumentProvider
import me.belrora.yoc.message.attachment.MessageProvider
import me.belrora.yoc.support.db.models.ChatMessage
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.util.AppLog
import me.belrora.yoc.support.util.Binder
import me.belrora.yoc.support.util.FileOpener
import me.belrora.yoc.support.util.StringUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import java.io.File
import java.io.IOException

/**
 * The messages of one conversation in a list, oldest at the top: stored ones first, then the
 * newest page from the chat server, older pages on pull-to-refresh, and every message sent or
 * received while the screen is open. Sends what the user types, picks or records.
 */
class ChatConversationViewModel(val context: Context,
                                val conversationService: ChatConversationService,
                                val messageService: ChatMessageService,
                                val conversationUrl: String,
                                val contactProvider: ContactProvider,
                                val documentProvider: DocumentProvider,
                                val messageProvider: MessageProvider) {

    /**
     * The adapter's backing list, read by position; merge and remove are the only code that
     * changes it.
     */
    private val messages = ArrayList<ChatMessage>()

    /**
     * Reads messages directly, so it must be notified after every change to that list.
     */
    private val adapter = MessageAdapter()

    /**
     * Holds the two service listeners, each refresh load and each send; disconnect clears them all
     * at once.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Emits without replay, so only observers already subscribed when a long-press happens get the
     * document.
     */
    private val forwardDocumentSubject = PublishSubject.create<Document>()

    /**
     * Stays null until setOnForwardMessage is called; a long-press on a message without an
     * attachment then does nothing.
     */
    private var onForwardMessage: ((ChatMessage) -> Unit)? = null

    /**
     * Stays null until attachList is called; merge then skips scrolling.
     */
    private var listView: RecyclerView? = null

    /**
     * Stays null until attachEditView is called; send() then returns at once and disconnect saves
     * no draft.
     */
    private var editView: EditText? = null

    /**
     * At most one clip plays at a time, because play releases the previous player first.
     */
    private var player: MediaPlayer? = null

    /**
     * Read once, on first use; if it is null, isSelf returns false and every message is drawn as
     * someone else's.
     */
    private val account by lazy { AccountService.getInstance().account }

    val itemCount: Int
        get() = adapter.itemCount

    /**
     * Runs at construction, so updates that arrive before fetchLatestMessages are already merged
     * into the list.
     */
    init {
        // Updates use merge's default, so they scroll to the newest message.
        subscriptions.add(messageService.observeMessageUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ merge(it) }, { AppLog.debug(TAG, it.toString()) }))
        // After an error the stream ends and no further removals are seen.
        subscriptions.add(messageService.observeMessageRemove()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ remove(it) }, { AppLog.debug(TAG, it.toString()) }))
    }

    /** Shows the stored messages, then the newest ones from the server, and marks them read. */
    fun fetchLatestMessages(): Observable<List<ChatMessage>> =
            messageService.loadMessagesOb(PAGE_SIZE)
                    .concatWith(messageService.fetchLatestMessagesOb(PAGE_SIZE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { merge(it) }
                    .doOnCompleted { conversationService.markAsRead(conversationUrl) }

    /**
     * The reverse flag is applied only when the layout manager is a LinearLayoutManager. merge's
     * scroll always targets adapter position size-1, the newest message.
     */
    fun attachList(list: RecyclerView, reverse: Boolean) {
        (list.layoutManager as? LinearLayoutManager)?.reverseLayout = reverse
        list.adapter = adapter
        listView = list
    }

    /** Pull to refresh loads the page before the oldest message. */
    fun attachRefreshView(refreshView: SwipeRefreshLayout) {
        // Each pull starts its own fetch and adds it to subscriptions. doOnTerminate stops the
        // spinner on both success and error.
        refreshView.setOnRefreshListener {
            // Passing false to merge keeps the scroll position while older messages are added
            // above.
            subscriptions.add(messageService.fetchOlderMessagesOb(PAGE_SIZE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { refreshView.isRefreshing = false }
                    .subscribe({ merge(it, false) }, { AppLog.debug(TAG, it.toString()) }))
        }
    }

    /** The edit view holds the text send() sends; it starts with the conversation's draft. */
    fun attachEditView(edit: EditText) {
        editView = edit
        // Replaces any text the view already had.
        edit.setText(messageService.loadDraft())
    }

    /** Sends the typed text; blank text is not sent and stays in the edit view. */
    fun send() {
        val edit = editView ?: return
        val text = edit.text.toString()
        // Blank text, e.g. "   ", returns here with nothing cleared.
        if (text.isBlank()) {
            return
        }
        // The field is cleared before the send starts, so if the send errors the text is not put
        // back; the error is only logged.
        edit.setText("")
        // Surrounding whitespace is dropped, e.g. "  hi \n" is sent as "hi".
        subscribe(messageService.sendTextMessageOb(text.trim()))
    }

    fun sendVoiceMessage(file: File) = subscribe(messageService.sendVoiceMessageOb(file))

    fun sendFile(file: File) = subscribe(messageService.sendFileMessageOb(file, null))

    fun sendDocument(document: Document) = subscribe(messageService.sendDocumentMessageOb(document))

    /** Shares the mail with this message id (from the mail database) into the chat. */
    fun sendMailMessage(messageId: String) {
        // If no mail has this id, nothing is sent.
        val mail = messageProvider.findByMessageId(messageId) ?: return
        subscribe(messageService.sendEmailMessageOb(mail))
    }

    /** Files of messages the user long-pressed, to forward. */
    fun forwardDocuments(): Observable<Document> = forwardDocumentSubject.asObservable()

    /** Called with a text message the user long-pressed, to forward. */
    fun setOnForwardMessage(listener: (ChatMessage) -> Unit) {
        onForwardMessage = listener
    }

    /** Keeps the typed text as the conversation's draft and stops listening. */
    fun disconnect() {
        // The draft is saved before the subscriptions go, while the edit view still holds the
        // typed text.
        editView?.let { messageService.saveDraft(it.text.toString()) }
        player?.release()
        // After this, no update or removal reaches the list.
        subscriptions.clear()
        messageService.disconnect()
    }

    private fun subscribe(send: Observable<*>) {
        // Emitted items are ignored; only an error is acted on, by logging it.
        subscriptions.add(send.subscribe({}, { AppLog.debug(TAG, it.toString()) }))
    }

    /** Adds or replaces messages by id, keeping the list in time order. */
    private fun merge(update: List<ChatMessage>, scrollToEnd: Boolean = true) {
        // An empty page returns before the redraw and the scroll, so the list does not jump.
        if (update.isEmpty()) {
            return
        }
        for (message in update) {
            // Each incoming message is looked up by a linear search. Example: the list holds
            // A(sentAt 10) and B(20), and the update is [B'(20), C(15)]. B' replaces B in place, C
            // is appended, and the sort below gives A, C, B'.
            val index = messages.indexOfFirst { it.messageId == message.messageId }
            if (index >= 0) messages[index] = message else messages.add(message)
        }
        // A null sentAt counts as 0 and sorts to the top. sortBy is stable, so messages with equal
        // times keep their merge order.
        messages.sortBy { it.sentAt ?: 0L }
        // The whole list is redrawn because the sort can move any row.
        adapter.notifyDataSetChanged()
        if (scrollToEnd) {
            listView?.scrollToPosition(messages.size - 1)
        }
    }

    private fun remove(message: ChatMessage) {
        // Removes every entry with that id and redraws only when something was removed.
        if (messages.removeAll { it.messageId == message.messageId }) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun isSelf(message: ChatMessage): Boolean = account?.isMyself(message.senderEmail) ?: false

    /**
     * The message kind picks the row family and the sender picks the side. System messages use one
     * type for both sides. Any other kind is drawn as text.
     */
    private fun viewType(message: ChatMessage): Int {
        val self = isSelf(message)
        return when (MessageFilters.kind(message)) {
            MessageFilters.SYSTEM -> ChatViewTypesKt.getViewTypeSystemMessage()
            MessageFilters.IMAGE -> if (self) ChatViewTypesKt.getViewTypeImageSelf() else ChatViewTypesKt.getViewTypeImageOther()
            MessageFilters.FILE -> if (self) ChatViewTypesKt.getViewTypeFileSelf() else ChatViewTypesKt.getViewTypeFileOther()
            MessageFilters.VOICE -> if (self) ChatViewTypesKt.getViewTypeVoiceSelf() else ChatViewTypesKt.getViewTypeVoiceOther()
            MessageFilters.EMAIL -> if (self) ChatViewTypesKt.getViewTypeEmailSelf() else ChatViewTypesKt.getViewTypeEmailOther()
            else -> if (self) ChatViewTypesKt.getViewTypeTextSelf() else ChatViewTypesKt.getViewTypeTextOther()
        }
    }

    /**
     * This is the inverse of viewType; any value it does not match falls back to the
     * text-from-others layout.
     */
    private fun layoutFor(viewType: Int): Int = when (viewType) {
        ChatViewTypesKt.getViewTypeSystemMessage() -> R.layout.item_chat_message_system
        ChatViewTypesKt.getViewTypeImageSelf() -> R.layout.item_chat_message_image_self
        ChatViewTypesKt.getViewTypeImageOther() -> R.layout.item_chat_message_image_other
        ChatViewTypesKt.getViewTypeFileSelf() -> R.layout.item_chat_message_file_self
        ChatViewTypesKt.getViewTypeFileOther() -> R.layout.item_chat_message_file_other
        ChatViewTypesKt.getViewTypeVoiceSelf() -> R.layout.item_chat_message_voice_self
        ChatViewTypesKt.getViewTypeVoiceOther() -> R.layout.item_chat_message_voice_other
        ChatViewTypesKt.getViewTypeEmailSelf() -> R.layout.item_chat_message_email_self
        ChatViewTypesKt.getViewTypeEmailOther() -> R.layout.item_chat_message_email_other
        ChatViewTypesKt.getViewTypeTextSelf() -> R.layout.item_chat_message_text_self
        else -> R.layout.item_chat_message_text_other
    }

    private fun bind(holder: MessageViewHolder, message: ChatMessage) {
        val viewType = holder.itemViewType
        // System rows get only their text; they have no time, state, sender or click handling.
        if (viewType == ChatViewTypesKt.getViewTypeSystemMessage()) {
            holder.messageText.text = MessageFilters.systemText(message)
            return
        }
        val self = isSelf(message)
        // Uses the device's 12- or 24-hour setting.
        holder.timeText.text = DateFormat.getTimeFormat(context).format(message.sentDate)
        // Some layouts lack these views, hence the null-safe calls; the spinner is shown only
        // while the state is STATE_SENDING.
        holder.loadingView?.let { setViewVisible(it, message.state == ChatMessageService.STATE_SENDING) }
        holder.errorIcon?.let {
            setViewVisible(it, message.state == ChatMessageService.STATE_FAILED)
            // Tapping the error icon resends the message; the listener is set even while the icon
            // is hidden.
            it.setOnClickListener { subscribe(messageService.resendOb(message)) }
        }
        // Avatar and name are set only for messages from others.
        if (!self) {
            // Falls back to a contact built from the address when it is not in the contacts.
            val sender = contactProvider.findContact(message.senderEmail) ?: ContactProvider.fromEmail(message.senderEmail)
            val name = displayNameInChat(sender, true)
            holder.avatarView?.setTitle(name)
            holder.avatarView?.setEmail(message.senderEmail)
            holder.avatarView?.setAvatarUrl(contactProvider.getAvatarUrl(sender))
            holder.contactNameView?.let {
                it.text = name
                // The sender's name is shown only in group conversations.
                setViewVisible(it, messageService.conversation.isGroup)
            }
        }
        val document = message.attachments
        when (MessageFilters.kind(message)) {
            MessageFilters.IMAGE -> holder.imageView.setImageURI(document?.url)
            MessageFilters.FILE -> {
                holder.fileNameText.text = document?.name
                // A missing size is shown as 0.
                holder.fileSizeText.text = StringUtils.formatFileSize(document?.size ?: 0L)
                holder.fileIconView.setImageResource(R.drawable.ic_chat_files)
            }
            MessageFilters.VOICE -> holder.durationText.text = context.getString(R.string.chat_voice_duration, document?.size ?: 0L)
            MessageFilters.EMAIL -> {
                // parse gives null for extra that is not this JSON; the mail fields are then
                // empty.
                val data = ChatEmailData.parse(document?.extra)
                holder.emailSubjectView?.text = data?.subject
                // A blank sender name falls back to the address, e.g. fromName "" and fromAddress
                // "a@b" shows "a@b".
                holder.emailContactView?.text = if (data?.fromName.isNullOrBlank()) data?.fromAddress else data?.fromName
                holder.emailSnippetView?.text = data?.sendTo
                holder.emailContactAvatarView?.setTitle(data?.fromName ?: "")
                holder.emailContactAvatarView?.setEmail(data?.fromAddress ?: "")
            }
            else -> holder.messageText.text = message.body
        }
        // Listeners are set again on every bind because holders are reused for other messages.
        holder.itemView.setOnClickListener { open(message, document) }
        holder.itemView.setOnLongClickListener {
            // Messages with an attachment forward the document and others go to the listener.
            // Returning true consumes the long-press, so no click follows it.
            if (document != null) forwardDocumentSubject.onNext(document) else onForwardMessage?.invoke(message)
            true
        }
    }

    /** Images open full screen, mails in their preview, voice clips play; a file is fetched, and once fetched opened. */
    private fun open(message: ChatMessage, document: Document?) {
        // A message without an attachment does nothing on tap.
        if (document == null) {
            return
        }
        when (MessageFilters.kind(message)) {
            MessageFilters.IMAGE -> ChatImagePreviewActivity.start(context, document.url)
            // When extra does not parse, no preview opens.
            MessageFilters.EMAIL -> ChatEmailData.parse(document.extra)?.let {
                ChatEmailPreviewActivity.start(context, message.messageId, it)
            }
            MessageFilters.VOICE -> play(document)
            else -> if (!document.isDownloaded) documentProvider.download(document)
                    else FileOpener().open(context, Binder.create(), documentProvider, document) {}
        }
    }

    private fun play(document: Document) {
        // Releases the previous clip before a new one starts.
        player?.release()
        // A clip not yet downloaded streams from its link, so it is prepared off the main thread;
        // a source that cannot be opened plays nothing.
        player = MediaPlayer().apply {
            // Playback starts only after the asynchronous prepare completes.
            setOnPreparedListener { it.start() }
            try {
                // Uses the local file once it is downloaded, otherwise the document's url.
                setDataSource(if (document.isDownloaded) document.filePath else document.url)
                prepareAsync()
            } catch (e: IOException) {
                // Only IOException is caught; the player stays assigned but never starts.
                AppLog.debug(TAG, e.toString())
            }
        }
    }

    private inner class MessageAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        override fun getItemCount(): Int = messages.size

        /**
         * The type is computed from the message now at this position, so it follows each re-sort.
         */
        override fun getItemViewType(position: Int): Int = viewType(messages[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
                MessageViewHolder(LayoutInflater.from(context).inflate(layoutFor(viewType), parent, false))

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) = bind(holder, messages[position])
    }

    companion object {
        private const val TAG = "ChatConversationViewModel"
        /**
         * Page size for the stored load, the latest fetch and each older page.
         */
        const val PAGE_SIZE = 30
    }
}
