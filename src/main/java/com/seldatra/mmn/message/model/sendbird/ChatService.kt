/*
 * Wraps the SendBird SDK as a ChatRemoteService, turning its callback-based calls into RxJava
 * Observables and Singles that deliver on the io scheduler. Every chat operation goes through
 * getChannel, which first calls waitUntilConnected_. That method starts a connect if needed, then
 * waits on the shared connection state subject. Incoming SDK events are forwarded into publish
 * subjects that callers observe. setup must run before any connect, and login stores the encrypted
 * user id and token that each connect and each conversation mapping reads.
 */
package com.seldatra.mmn.message.model.sendbird

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.seldatra.mmn.R
import com.seldatra.mmn.cache.delayedRetry
import com.seldatra.mmn.cache.simpleAESEncrypt
import com.seldatra.mmn.message.model.mapper.ChatConversationType
import com.seldatra.mmn.message.model.mapper.ChatMessageType
import com.seldatra.mmn.message.model.mapper.ChatRemoteService
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt.toChatConversationType
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt.toChatMessageType
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.User
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.app.ui.ContextKit
import me.belrora.yoc.support.util.LogLevel
import me.belrora.yoc.support.util.logger
import me.belrora.yoc.support.util.rx.applyToIOScheduler
import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.Subscriber
import rx.lang.kotlin.BehaviorSubject
import rx.lang.kotlin.PublishSubject
import rx.lang.kotlin.observable
import rx.lang.kotlin.onErrorReturnNull
import rx.schedulers.Schedulers

object SendBirdChatService : ChatRemoteService {

    /**
     * Serves both as the log tag and as the identifier under which both SDK handlers are
     * registered.
     */
    val HANDLER_ID = "SendBirdChatService"

    private fun sbLogger(msg: String, level: LogLevel = LogLevel.INFO) {
        logger(HANDLER_ID, msg, null, level)
    }

    /**
     * Wraps a callback-style SDK call: body gets the subscriber and must finish it from the SDK
     * callback with onNext plus onCompleted, or with onError. Results are observed on the io
     * scheduler.
     */
    private fun <T> sbObservable(body: (Subscriber<in T>) -> Unit): Observable<T> =
        observable<T> { body(it) }
            .applyToIOScheduler()
            .observeOn(Schedulers.io())

    /**
     * Single counterpart of sbObservable: subscribeOn and observeOn are both io, so the SDK call
     * is not made on the subscribing thread.
     */
    private fun <T> sbSingle(body: (SingleSubscriber<in T>) -> Unit): Single<T> =
        Single.create<T> { body(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

    /**
     * A null timestamp becomes Long.MIN_VALUE, so paging forward starts from the earliest possible
     * time.
     */
    override fun fetchMessageListAfterOb(chatId: String,
                                         timestamp: Long?,
                                         limit: Int): Observable<List<ChatMessageType>> =
        getChannel(chatId)
            .flatMap<List<ChatMessageType>> { fetchMessageListAfterOb(it, timestamp ?: Long.MIN_VALUE, limit) }

    /**
     * A null timestamp becomes Long.MAX_VALUE, so the page ends at the newest messages.
     */
    override fun fetchMessageListBeforeOb(chatId: String,
                                          timestamp: Long?,
                                          limit: Int): Observable<List<ChatMessageType>> =
        getChannel(chatId)
            .flatMap<List<ChatMessageType>> { fetchMessageListBeforeOb(it, timestamp ?: Long.MAX_VALUE, limit) }

    private fun fetchMessageListBeforeOb(channel: GroupChannel,
                                         timestamp: Long,
                                         limit: Int): Observable<List<ChatMessageType>> =
        sbObservable<List<ChatMessageType>> {
            // The callback maps each SDK message to ChatMessageType and emits the whole page as
            // one list, then completes; MessageTypeFilter.ALL keeps every message type.
            channel.getPreviousMessagesByTimestamp(timestamp,
                true,
                limit,
                false,
                BaseChannel.MessageTypeFilter.ALL,
                null) { list, e ->
                if (e != null) {
                    it.onError(e)
                } else {
                    it.onNext(list.map { message -> toChatMessageType(message) })
                    it.onCompleted()
                }
            }
        }

    private fun fetchMessageListAfterOb(channel: GroupChannel,
                                        timestamp: Long,
                                        limit: Int): Observable<List<ChatMessageType>> =
        sbObservable<List<ChatMessageType>> {
            // Mirrors the before-query but reads forward from timestamp with
            // getNextMessagesByTimestamp.
            channel.getNextMessagesByTimestamp(timestamp,
                true,
                limit,
                false,
                BaseChannel.MessageTypeFilter.ALL,
                null) { list, e ->
                if (e != null) {
                    it.onError(e)
                } else {
                    it.onNext(list.map { message -> toChatMessageType(message) })
                    it.onCompleted()
                }
            }
        }

    /**
     * Set only by login, to the encrypted email. It is read by each connect and by every
     * toChatConversationType call, which needs it to be non-null.
     */
    private var userId: String? = null

    private var token: String? = null

    /**
     * OPEN and CONNECTING are both skipped so repeated calls never start a second connect. The
     * subscription is fire-and-forget: after the retries run out, the error is logged and passed to
     * waiting callers, and the state stays as it was.
     */
    private fun connectIfNotConnected() {
        if (SendBird.getConnectionState() == SendBird.ConnectionState.OPEN
            || SendBird.getConnectionState() == SendBird.ConnectionState.CONNECTING
        ) {
            sbLogger("already connected or connecting sb")
        } else {
            connectWithSendBirdOB(userId, token)
                .delayedRetry(count = 3, delay = 1)
                .doOnSubscribe { sbLogger("connect start") }
                .doOnError {
                    sbLogger("connect error $it", LogLevel.ERROR)
                    connectErrorSubject.onNext(it)
                }
                .doOnSuccess {
                    sbLogger("connect success")
                    // Handlers are added only here, after a successful connect, under the same
                    // HANDLER_ID each time; SDK events before the first success are not forwarded.
                    registerHandler()
                    connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Connected)
                }
                .subscribe()
        }
    }

    private fun connectWithSendBirdOB(userId: String?, token: String?): Single<Unit> =
        sbSingle<Unit> {
            SendBird.connect(userId, token) { _, e ->
                if (e != null) {
                    it.onError(e)
                } else {
                    it.onSuccess(Unit)
                }
            }
        }

    /**
     * Example: with the state subject at Disconnected, the replayed Disconnected is skipped, and a
     * later Connected emits Unit and ends. If the state is already Connected, the BehaviorSubject
     * replays it and this succeeds at once. A connect error published while subscribed fails the
     * Single instead.
     */
    private fun waitUntilConnected_(): Single<Unit> {
        connectIfNotConnected()
        return observeConnectionStateOb()
            .mergeWith(connectErrorSubject.flatMap { Observable.error<ChatRemoteService.ConnectionState>(it) })
            .takeFirst { it == ChatRemoteService.ConnectionState.Connected }
            .map<Unit> {}
            .toSingle()
    }

    // Forwards SendBird channel and connection events to the subjects
    private fun registerHandler() {
        SendBird.addChannelHandler(HANDLER_ID, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                // Every received message is forwarded, whatever channel type it came from.
                messageUpdateSubject.onNext(toChatMessageType(message))
            }

            override fun onChannelChanged(channel: BaseChannel) {
                if (channel is GroupChannel) {
                    conversationUpdateSubject.onNext(toChatConversationType(channel, userId!!))
                }
            }

            override fun onUserLeft(channel: GroupChannel, user: User) {
                if (user.userId == userId) {
                    // Only the current user's own leave counts as a removal; other members leaving
                    // is not reported here.
                    conversationRemovedSubject.onNext(toChatConversationType(channel, userId!!))
                }
            }
        })
        SendBird.addConnectionHandler(HANDLER_ID, object : SendBird.ConnectionHandler {
            override fun onReconnectStarted() {
                sbLogger("reconnect start")
            }

            override fun onReconnectSucceeded() {
                connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Connected)
            }

            override fun onReconnectFailed() {
                // Together with disconnect(), a failed reconnect is the only way the state goes
                // back to Disconnected.
                connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Disconnected)
            }
        })
    }

    override fun login(email: String, token: String) {
        // The id sent to SendBird is the encrypted email, not the email itself, which is why
        // onUserLeft compares against this encrypted value.
        userId = email.simpleAESEncrypt(SendBirdExtensionsKt.getSB_ENCRYPT_KEY())
        this.token = token
        connect()
    }

    override fun connect() {
        connectIfNotConnected()
    }

    /**
     * This starts as Disconnected, so a subscriber always gets a state at once. It only changes on
     * a connect success, a reconnect result or a disconnect.
     */
    private val connectionStateSubject =
        BehaviorSubject<ChatRemoteService.ConnectionState>(ChatRemoteService.ConnectionState.Disconnected)

    private val conversationUpdateSubject = PublishSubject<ChatConversationType>()

    private val conversationRemovedSubject = PublishSubject<ChatConversationType>()

    private val messageUpdateSubject = PublishSubject<ChatMessageType>()

    /**
     * Only connectIfNotConnected publishes here. As a PublishSubject it keeps nothing, so an error
     * published before a waiter subscribes is never seen by it.
     */
    private val connectErrorSubject = PublishSubject<Throwable>()

    override fun observeConnectionStateOb(): Observable<ChatRemoteService.ConnectionState> =
        connectionStateSubject.asObservable()

    /**
     * Waits for the connection, then runs one query next call, so only its first result list is
     * returned, each channel mapped with the current userId.
     */
    override fun fetchChatListOb(): Observable<List<ChatConversationType>> =
        waitUntilConnected_()
            .flatMapObservable { fetchChannelListOB() }
            .map { list -> list.map { toChatConversationType(it, userId!!) } }

    private fun fetchChannelListOB(): Observable<List<GroupChannel>> =
        sbObservable<List<GroupChannel>> {
            GroupChannel.createMyGroupChannelListQuery().next { list, e ->
                if (e != null) {
                    it.onError(e)
                } else {
                    it.onNext(list)
                    it.onCompleted()
                }
            }
        }

    override fun connectChatOb(chatId: String): Observable<ChatConversationType> =
        getChannel(chatId)
            .map { toChatConversationType(it, userId!!) }

    override fun inviteToChatOb(userIds: List<String>): Observable<ChatConversationType> {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Completes without emitting any item, so leaveChatOb reports success only through
     * onCompleted.
     */
    private fun leaveChannel(channel: GroupChannel): Observable<Unit> =
        sbObservable { channel.leave { e -> if (e != null) { it.onError(e) } else { it.onCompleted() } } }

    override fun leaveChatOb(chatId: String): Observable<Unit> =
        getChannel(chatId).flatMap(::leaveChannel)

    override fun observeChatUpdateOb(): Observable<ChatConversationType> =
        conversationUpdateSubject.asObservable()

    override fun observeChatRemove_(): Observable<ChatConversationType> =
        conversationRemovedSubject.asObservable()

    override fun observeMessageUpdateOb(): Observable<ChatMessageType> =
        messageUpdateSubject.asObservable()

    override fun sendMessageOb(message: ChatMessageType): Observable<ChatMessageType> =
        getChannel(message.conversationId)
            .flatMap { sendMessageToChannelOb(message, it) }

    // Adds the encrypted sender id as "actualSender" to the message's JSON data
    private fun appendSenderId(jsonData: String, senderId: String): String {
        val om = ObjectMapper()
        val actualSender = senderId.simpleAESEncrypt(SendBirdExtensionsKt.getSB_ENCRYPT_KEY())
        // Example: an empty jsonData gives {"actualSender":"<encrypted id>"}, while {"a":1} gives
        // {"a":1,"actualSender":"<encrypted id>"}.
        return if (jsonData.isEmpty()) {
            val data = mapOf("actualSender" to actualSender)
            om.writeValueAsString(data)
        } else {
            // A non-empty jsonData must be a JSON object: any other JSON value makes this cast
            // throw ClassCastException, and invalid JSON makes readTree throw.
            val root = om.readTree(jsonData) as ObjectNode
            root.put("actualSender", actualSender)
            om.writeValueAsString(root)
        }
    }

    private fun sendMessageToChannelOb(message: ChatMessageType, channel: GroupChannel): Observable<ChatMessageType> =
            sbObservable<ChatMessageType> { channel.sendUserMessage(message.body,
                appendSenderId("", message.senderEmail)) {
                userMessage, sendBirdException ->
                if (sendBirdException != null) {
                    it.onError(sendBirdException)
                } else {
                    // The message as the server stored it: its messageId and createdAt, and the
                    // sender read back from the data.
                    it.onNext(toChatMessageType(userMessage))
                    it.onCompleted()
                }
            } }

    override fun setup() {
        // Must run before connect or any channel call. With auto background detection off,
        // connecting and disconnecting are left to this service's own calls.
        SendBird.init(ContextKit.INSTANCE.getString(R.string.hc_sb_api_key), Application.getInstance())
        SendBird.setAutoBackgroundDetection(false)
    }

    override fun disconnect() {
        // The state becomes Disconnected only once the SDK callback runs, not when this method
        // returns.
        SendBird.disconnect {
            sbLogger("disconnected")
            connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Disconnected)
        }
    }

    override fun markAsRead(chatId: String) {
        // Any lookup or connect error becomes null and is only logged. The subscription is not
        // kept, and nothing is reported to the caller.
        getChannel(chatId).onErrorReturnNull().subscribe {
            if (it != null) {
                it.markAsRead()
            } else {
                sbLogger("cannot mark $chatId as read")
            }
        }
    }

    /**
     * channelUrl is the chatId callers pass in. Each call waits for a connection first, so any
     * chat operation can trigger a connect.
     */
    private fun getChannel(channelUrl: String): Observable<GroupChannel> =
        waitUntilConnected_().flatMapObservable {
            sbObservable<GroupChannel> {
                GroupChannel.getChannel(channelUrl) { channel, e ->
                    if (e != null) {
                        it.onError(e)
                    } else {
                        it.onNext(channel)
                        it.onCompleted()
                    }
                }
            }
        }

}
