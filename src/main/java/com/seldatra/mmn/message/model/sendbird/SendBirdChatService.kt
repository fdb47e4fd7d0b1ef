/*
 * Turns SendBird SDK callbacks into RxJava 1 streams for the chat layer. The SDK handlers map
 * incoming messages, conversation updates, removals and reconnect states into four PublishSubjects
 * held by this single object. The nested fetcher, joiner, leaver and mark-read classes wrap
 * one-shot SDK calls as subscribe functions or operators. Both the channel handler and the
 * conversation mapping read the cached userId. PublishSubjects replay nothing, so a subscriber
 * only sees events that arrive after it subscribes.
 */
package com.seldatra.mmn.message.model.sendbird

import com.seldatra.mmn.message.model.mapper.ChatConversationType
import com.seldatra.mmn.message.model.mapper.ChatMessageType
import com.seldatra.mmn.message.model.mapper.ChatRemoteService
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt.toChatConversationType
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt.toChatMessageType
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.MessageListQuery
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.Subscriber
import rx.functions.Action1
import rx.functions.Func1
import rx.subjects.PublishSubject

object SendBirdChatService {
    /**
     * Current user id used to map channels into conversations. When it is null, onMessageReceived
     * falls back to the SDK's current user, and onChannelChanged emits nothing.
     */
    private var userId: String? = null

    private val connectionStateSubject = PublishSubject.create<ChatRemoteService.ConnectionState>()
    private val messageSubject = PublishSubject.create<ChatMessageType>()
    private val chatUpdateSubject = PublishSubject.create<ChatConversationType?>()
    private val chatRemoveSubject = PublishSubject.create<ChatConversationType?>()

    private fun log(s: String) {
        println(s)
    }

    /**
     * Subscribe function that loads up to limit messages sent before timestamp. It emits them as
     * one list and then completes, or errors without emitting anything.
     */
    internal class PrevMessagesFetcher(
        private val channel: GroupChannel,
        private val timestamp: Long,
        private val limit: Int
    ) : (Subscriber<in List<ChatMessageType>>) -> Unit {

        override fun invoke(s: Subscriber<in List<ChatMessageType>>) {
            fetchMessages(s)
        }

        private fun fetchMessages(s: Subscriber<in List<ChatMessageType>>) {
            SendBirdChatService.log("fetching messages from ${channel.url}, before $timestamp ")
            channel.createMessageListQuery().prev(
                    timestamp,
                    limit,
                    false,
                    MessageListQuery.MessageListQueryResult { messages: MutableList<BaseMessage>, e: SendBirdException? ->
                        if (e != null) {
                            s.onError(e)
                        } else {
                            // Reverses the SDK order after mapping. For example, an SDK result of
                            // [a, b, c] reaches the subscriber as [c, b, a].
                            s.onNext(messages.map { toChatMessageType(it) }.reversed())
                            s.onCompleted()
                        }
                    }
            )
        }
    }

    /**
     * Typed as a Func1 from Unit so it can follow a Unit-emitting stream in flatMap. The Unit
     * argument is ignored, and only channelUrl selects the channel.
     */
    internal class ChannelFetcher(private val channelUrl: String) : Func1<Unit, Observable<GroupChannel>> {

        override fun call(unit: Unit): Observable<GroupChannel> {
            return fetchChannel(unit)
        }

        private fun fetchChannel(unit: Unit): Observable<GroupChannel> {
            return createObservable { subscriber ->
                GroupChannel.getChannel(
                        channelUrl,
                        GroupChannel.GroupChannelGetHandler { channel: GroupChannel?, e: SendBirdException? ->
                            if (e != null) {
                                subscriber.onError(e)
                            } else {
                                // Passes the channel through as received, so a null channel with
                                // no error becomes a null item.
                                subscriber.onNext(channel)
                                subscriber.onCompleted()
                            }
                        }
                )
            }
        }
    }

    /**
     * Emits no item. The caller sees only completion on success or an error on failure.
     */
    internal class ChannelLeaver(
            private val channel: GroupChannel
    ) : (Subscriber<in Unit>) -> Unit {

        override fun invoke(s: Subscriber<in Unit>) = leave(s)

        private fun leave(s: Subscriber<in Unit>) {
            SendBirdChatService.log("leaving channel ${channel.url}")
            channel.leave(GroupChannel.GroupChannelLeaveHandler {
                if (it != null) {
                    s.onError(it)
                } else {
                    s.onCompleted()
                }
            })
        }
    }

    /**
     * Stateless singleton, so one instance can be reused in every flatMap.
     */
    internal object ChannelJoiner : Func1<GroupChannel, Observable<Unit>> {
        override fun call(channel: GroupChannel): Observable<Unit> = join(channel)

        private fun join(channel: GroupChannel) = joinChannel(channel)
    }

    /**
     * Side-effect action for doOnNext-style use. The url is used only in the log line. A null
     * channel is logged but not marked.
     */
    internal class MarkAsReadAction(
            private val url: String
    ) : Action1<GroupChannel?> {
        override fun call(channel: GroupChannel?) = markAsRead(channel)

        private fun markAsRead(channel: GroupChannel?) {
            SendBirdChatService.log("marking $url as read")
            channel?.markAsRead()
        }
    }

    private class ChannelEventHandler : SendBird.ChannelHandler() {

        /**
         * Emits the message before the conversation update, so message subscribers see the new
         * message first.
         */
        override fun onMessageReceived(channel: BaseChannel?, message: BaseMessage?) {
            SendBirdChatService.log("message received ${message?.messageId}")
            message?.let { messageSubject.onNext(toChatMessageType(it)) }

            (channel as GroupChannel?)?.let {
                // This handler assumes the channel is a group channel; otherwise the cast throws
                // inside the callback. Without a known current user no update is emitted.
                (SendBirdChatService.userId ?: SendBird.getCurrentUser()?.userId)?.let { currentUserId ->
                    chatUpdateSubject.onNext(toChatConversationType(it, currentUserId))
                }
            }
        }

        /**
         * Uses a safe cast, so non-group channels are ignored here. A changed channel counts as an
         * update only while the cached user is still a member. For example, with members [a, b]
         * and userId c it is emitted as a removal.
         */
        override fun onChannelChanged(channel: BaseChannel?) {
            SendBirdChatService.log("channel changed ${channel?.name}")
            (channel as? GroupChannel)?.apply {
                SendBirdChatService.userId?.let { userId ->
                    val memberIds = members.map { it.userId }
                    if (memberIds.contains(userId)) {
                        chatUpdateSubject.onNext(toChatConversationType(this, userId))
                    } else {
                        chatRemoveSubject.onNext(toChatConversationType(this, userId))
                    }
                }
            }
        }

        /**
         * Only logs. No subject is told about the deletion.
         */
        override fun onChannelDeleted(channelUrl: String?, channelType: BaseChannel.ChannelType?) {
            SendBirdChatService.log("channel deleted $channelUrl")
        }

        /**
         * Because the subject accepts nulls, a null channel is pushed as a null conversation, not
         * skipped.
         */
        override fun onUserLeft(channel: GroupChannel?, user: User?) {
            chatUpdateSubject.onNext(channel?.let { toChatConversationType(it, SendBirdChatService.userId!!) })
        }

        override fun onUserJoined(channel: GroupChannel?, user: User?) {
            chatUpdateSubject.onNext(channel?.let { toChatConversationType(it, SendBirdChatService.userId!!) })
        }
    }

    /**
     * Maps only reconnect transitions. The initial connect is not reported through this handler.
     */
    private class ConnectionStateHandler : SendBird.ConnectionHandler {

        override fun onReconnectSucceeded() {
            connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Connected)
        }

        override fun onReconnectFailed() {
            connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Disconnected)
        }

        override fun onReconnectStarted() {
            connectionStateSubject.onNext(ChatRemoteService.ConnectionState.Connecting)
        }
    }

    /**
     * Wraps a subscribe function in a named class. invoke passes the subscriber to it unchanged.
     */
    private class SubscriberForwarder<T>(
            private val function: (Subscriber<in T>) -> Unit
    ) : (Subscriber<in T>) -> Unit {

        override fun invoke(subscriber: Subscriber<in T>) = forward(subscriber)

        private fun forward(subscriber: Subscriber<in T>) = function(subscriber)
    }

    /**
     * Adapts a Kotlin function into Single.OnSubscribe so it can be passed where a Single is
     * created.
     */
    private class SingleSubscribeAdapter<T>(
            val function: (SingleSubscriber<in T>) -> Unit
    ) : Single.OnSubscribe<T> {

        override fun call(subscriber: SingleSubscriber<in T>) = subscribe(subscriber)

        private fun subscribe(subscriber: SingleSubscriber<in T>) = function(subscriber)
    }
}
