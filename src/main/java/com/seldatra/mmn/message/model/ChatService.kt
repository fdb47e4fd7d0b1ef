package com.seldatra.mmn.message.model

import com.seldatra.mmn.account.AccountUtils
import com.seldatra.mmn.message.model.mapper.ChatMessageType
import com.seldatra.mmn.message.model.mapper.ChatRemoteService
import com.seldatra.mmn.message.model.sendbird.SendBirdChatService
import com.seldatra.mmn.message.model.store.ChatConversationStore
import com.seldatra.mmn.message.model.store.ChatStore
import com.seldatra.mmn.notification.NotificationService
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.db.models.DaoSession
import rx.Subscription

/**
 * The chat of the signed-in account: the remote chat service (SendBird), and the conversation
 * service over the account's database, made once both the DAO session and the account are known.
 * Java calls it statically (ChatService.connect(), ChatService.instance.getConversationService()),
 * Kotlin as an object.
 */
object ChatService {

    @JvmField
    val instance = this

    @JvmStatic
    val remote: ChatRemoteService = SendBirdChatService

    private var daoSession: DaoSession? = null

    private var service: ChatConversationService? = null

    private var loggedIn = false

    /** Sets the chat SDK up, and reconnects when a user has logged in before. */
    @JvmStatic
    fun connect() {
        remote.setup()
        if (loggedIn) {
            remote.connect()
        }
    }

    @JvmStatic
    @Synchronized
    fun setDaoSession(daoSession: DaoSession?) {
        if (this.daoSession !== daoSession) {
            service?.deinit()
            service = null
        }
        this.daoSession = daoSession
    }

    /**
     * Logs the account's main address in to the chat server with the account's chat token, then
     * builds the conversation service and refreshes the conversation list from the server.
     */
    @JvmStatic
    @Synchronized
    fun login(account: Account?) {
        val session = daoSession
        if (account == null || session == null) {
            return
        }
        val email = AccountUtils.getSource(account).auth.name
        remote.login(email, account.sbAtoken ?: "")
        loggedIn = true
        // Messages still "sending" when the app last stopped never went out.
        ChatStore(account, session).setSendingMessageToFailed(session)
        service?.deinit()
        service = ChatConversationService(ChatConversationStore(account, session), remote)
        service!!.refreshRemoteConversations().subscribe({}, {})
        if (notifications == null) {
            notifications = remote.observeMessageUpdateOb().subscribe({ notify(it) }, {})
        }
    }

    private var notifications: Subscription? = null

    /** A message from someone else in a chat that is not muted shows a notification. */
    private fun notify(message: ChatMessageType) {
        val conversation = service?.findConversation(message.conversationId, true)
        if (conversation?.isMuted() != true) {
            val title = conversation?.let { runCatching { ChatConversationUtilsKt.getConversationName(it) }.getOrNull() } ?: ""
            NotificationService.INSTANCE.postNotification(title, MessageFilters.getContentSnippet(message))
        }
    }

    @JvmStatic
    val conversationService: ChatConversationService
        @Synchronized get() = service ?: throw IllegalStateException("chat is not logged in")

    val conversationService2: ChatConversationService
        get() = conversationService

    @JvmStatic
    fun messageService(conversation: ChatConversation): ChatMessageService =
        conversationService.newMessageService(conversation)
}
