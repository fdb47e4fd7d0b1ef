/*
 * Keeps the chat conversations of one account in the database reached through the given DAO
 * session. Conversations are loaded, searched, saved and synced against a list from elsewhere.
 * Before any save, each conversation goes through diffWithDB, which may rewrite its unread count
 * and keeps only rows that differ from the stored copy. Each method ending in OB does its work
 * inside dbObservable and emits the result to subscribers.
 */
package com.seldatra.mmn.message.model.store

import com.seldatra.mmn.message.model.store.ObservableUtilsKt.dbObservable
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.db.models.ChatConversationDao
import me.belrora.yoc.support.db.models.DaoSession
import me.belrora.yoc.support.util.removeIf
import rx.Observable

class ChatConversationStore(val account: Account, val daoSession: DaoSession) {

    /**
     * Built on first access and shares this store's DAO session.
     */
    val draftStore by lazy { ChatDraftStore(daoSession) }

    fun loadConversations(): List<ChatConversation> {
        // A null query result becomes an empty list, so callers never get null.
        return ChatConversation.queryByUnread(daoSession).list() ?: emptyList()
    }

    fun loadConversationsOB(): Observable<List<ChatConversation>> {
        return dbObservable {
            val list = ChatConversation.queryByUnread(daoSession).list()
            it.onNext(list ?: emptyList())
            it.onCompleted()
        }
    }

    private val _diffLock = Object()

    /**
     * Returns true when c must be written, and may change c.unreadCount first. A pending count is
     * reset to 0 and saved without any lookup. A failed count takes the stored count. Any other
     * conversation is saved if it is not stored yet, or if its lastMessageId, unreadCount or
     * updatedDate differs.
     */
    private fun diffWithDB(c: ChatConversation): Boolean {
        if (c.unreadCount == ChatConversation.STATE_PENDING) {
            c.unreadCount = 0
            return true
        }

        // Keeps the lookup and comparison from running at the same time in two callers that share
        // this store instance.
        synchronized(_diffLock) {
            daoSession.chatConversationDao.getKey(c)
            val c1: ChatConversation? = findConversation(c.conversationKey)

            if (c1 == null) {
                return true
            }

            if (c.unreadCount == ChatConversation.STATE_FAILED) {
                // 针对"创建失败"场景, 不用更新未读, 使用以前的
                c.unreadCount = c1.unreadCount
                return true
            }

            if (c.lastMessageId != c1.lastMessageId) {
                return true
            }

            if (c.unreadCount != c1.unreadCount || c.updatedDate != c1.updatedDate) {
                return true
            }

            return false
        }

    }

    fun saveConversationsOB(conversations: List<ChatConversation>): Observable<List<ChatConversation>> {
        return dbObservable {
            // The filter runs diffWithDB on every item, so unread counts may change even on items
            // that are dropped. If nothing changed, the observable completes without emitting a
            // value.
            val newList = conversations.filter(::diffWithDB)
            if (newList.isNotEmpty()) {
                ChatConversation.saveAll(daoSession, *newList.toTypedArray())
                it.onNext(newList)
            }

            it.onCompleted()
        }
    }

    fun saveConversations(conversations: List<ChatConversation>): List<ChatConversation> {
        val newList = conversations.filter(::diffWithDB)
        if (newList.isNotEmpty()) {
            ChatConversation.saveAll(daoSession, *newList.toTypedArray())
        }
        return newList
    }

    /**
     * Returns the saved conversations first and the deleted local ones second. The local rows are
     * read before anything is written.
     */
    fun syncConversations(conversations: List<ChatConversation>): Pair<List<ChatConversation>, List<ChatConversation>> {
        val ids = conversations.map { it.conversationKey }

        val localConversations = ChatConversation.queryByUnread(daoSession).list()
        val removeList = (localConversations ?: emptyList()).removeIf {
            ids.contains(it.conversationKey)
        }
        // Comparison runs against the stored rows before the deletion below.
        val newList = conversations.filter(::diffWithDB)
        if (removeList.size > 0) {
            ChatConversation.deleteAll(daoSession, *removeList.toTypedArray())
        }

        if (newList.size > 0) {
            ChatConversation.saveAll(daoSession, *newList.toTypedArray())
        }

        return newList to removeList
    }

    fun removeConversations(conversations: List<ChatConversation>) {
        ChatConversation.deleteAll(daoSession, *conversations.toTypedArray())
    }


    fun findConversationOB(id: String): Observable<ChatConversation?> {
        return dbObservable {
            it.onNext(ChatConversation.findById(daoSession, id))
            it.onCompleted()
        }
    }

    fun findConversation(id: String): ChatConversation? {
        return ChatConversation.findById(daoSession, id)
    }

    fun removeConversationOB(id: String): Observable<Unit> {
        // When no conversation is found, this still emits Unit and deletes nothing.
        return findConversationOB(id)
                .map { if (it != null) daoSession.chatConversationDao.delete(it) }
    }

    fun messageStore(conversation: ChatConversation): ChatMessageStore {
        return ChatMessageStore(account, conversation, daoSession)
    }

    fun searchConversationsOB(text: String): Observable<List<ChatConversation>> {
        return dbObservable {
            // The text sits between LIKE wildcards, so a % or _ in the search text also acts as a
            // wildcard.
            val withText = "%$text%"
            // The descending time order from the query only decides ties, because sortedWith is
            // stable. The comparator sets the final order.
            val conversations = ChatConversation.queryByUnread(daoSession)
                    .whereOr(
                            ChatConversationDao.Properties.nameProperty.like(withText),
                            ChatConversationDao.Properties.memberIdsProperty.like(withText)
                    )
                    .orderDesc(ChatConversationDao.Properties.updateTimestampProperty)
                    .list()
                    .sortedWith(ConversationSearchComparator(text))
            it.onNext(conversations)
            it.onCompleted()
        }
    }

    // Conversations without a draft come first, then those whose summary
    // contains the search text, then by update time.
    private class ConversationSearchComparator(val searchText: String) : Comparator<ChatConversation> {
        /**
         * Nulls sort last. Among items without text, older updatedAt comes first. Among items with
         * text, one whose summary contains the search text comes first. For "ab", a summary "xaby"
         * sorts before "xy", and only after that does older updatedAt break ties.
         */
        override fun compare(o1: ChatConversation?, o2: ChatConversation?): Int {
            val c1 = o1
            val c2 = o2

            return when {
                c1 == null -> 1
                c2 == null -> -1
                // Items that are equal by equals rank as ties.
                c1 == c2 -> 0
                !c1.hasText() && c2.hasText() -> -1
                c1.hasText() && !c2.hasText() -> 1
                !c1.hasText() -> c1.updatedAt.compareTo(c2.updatedAt)
                c1.summary.contains(searchText) != c2.summary.contains(searchText) ->
                    if (c1.summary.contains(searchText)) -1 else 1
                else -> c1.updatedAt.compareTo(c2.updatedAt)
            }
        }
    }

}
