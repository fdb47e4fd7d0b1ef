package me.belrora.yoc.message.attachment

import android.text.TextUtils
import com.seldatra.mmn.message.model.store.ObservableUtilsKt.dbObservable
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.model.ObservableProperty
import me.belrora.yoc.app.model.Services
import me.belrora.yoc.app.model.notification.NotificationBatch
import me.belrora.yoc.app.model.notification.NotificationHandlerService
import me.belrora.yoc.app.model.notification.NotificationKeys
import me.belrora.yoc.support.db.models.Conversation
import me.belrora.yoc.support.db.models.ConversationDao
import me.belrora.yoc.support.db.models.DaoSession
import me.belrora.yoc.support.db.models.Message
import me.belrora.yoc.support.db.models.MessageDao
import me.belrora.yoc.support.util.AppLog
import me.belrora.yoc.support.util.rx.EmptySubscriber
import rx.Observable
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.LinkedList

class ConversationProvider(private val _account: Account, private val _messageProvider: MessageProvider, private val _daoSession: DaoSession) {
	private val _deleteConversationO = PublishSubject.create<Boolean>()
	private var _conversations = LinkedList<Conversation>()
	private var _drafts = LinkedList<DraftConversation>()
	private var _tagConversations = LinkedList<SingleMessageConversation>()
	private val _conversations_ = ObservableProperty<List<Conversation>>(_conversations)
	private val _drafts_ = ObservableProperty<List<DraftConversation>>(_drafts)
	private val _tagConversations_ = ObservableProperty<List<SingleMessageConversation>>(_tagConversations)
	private val _lock = Any()
	private val _newConversationLock = Any()

	val deleteConversationO: Observable<Boolean>
		get() = _deleteConversationO.asObservable()

	init {
		_getDraftConversationsO().filter { _drafts !== it }.subscribe {
			_drafts.clear()
			_drafts.addAll(it)
			_drafts_.createSubject()
		}
		_messageProvider.observeChanges().subscribe {
			_drafts_.createSubject()
		}
		// The inbox tab's badge (MainFragment) shows the unread count of the loaded conversations.
		_conversations_.`$`.subscribe { Events.instance.fireStickyEvent(Events.MessageUnreadEvent(unreadCount().toInt())) }
	}

	fun getConversationsO(sourceId: String?, tag: Int): Observable<List<Conversation>> {
		if (tag != NO_TAG) {
			return if (sourceId.isNullOrBlank()) {
				_tagConversations_.`$`.map<List<Conversation>> { it.filter { it.tag == tag } }
			} else {
				_tagConversations_.`$`.map<List<Conversation>> { it.filter { it.sourceId == sourceId && it.tag == tag } }
			}
		}

		val conversationsO = if (sourceId.isNullOrBlank()) {
			_conversations_.`$`
		} else {
			_conversations_.`$`.map { it.filter { it.label == sourceId } }
		}

		val draftsO = _drafts_.`$`.map<List<Conversation>> {
			if (tag == NO_TAG) it else emptyList<Conversation>()
		}
		return Observable.combineLatest(conversationsO, draftsO) { conversations, drafts ->
			drafts + conversations
		}
	}

	private fun _getDraftConversationsO(): Observable<List<DraftConversation>> {
		return _messageProvider.observeMessages().map { messages ->
			DraftConversation.createAll(_daoSession, messages)
		}
	}

	fun loadMoreO(sourceId: String, tag: Int): Observable<Int> {
		return if (tag != NO_TAG) {
			loadMoreByTagO(_lastConversation(_tagConversations) { it is SingleMessageConversation && it.tag == tag }, tag).count()
		} else {
			loadMoreBySourceO(_lastConversation(_conversations), sourceId).count()
		}
	}

	// Newest-last list, so the oldest non-draft conversation matching the condition is searched from the end
	private fun _lastConversation(dataList: List<Conversation>?, condition: (Conversation) -> Boolean = { true }): Conversation? {
		return dataList?.reversed()?.firstOrNull { it !is DraftConversation && condition(it) }
	}

	fun loadMoreByTagO(lastConversation: Conversation?, tag: Int): Observable<Conversation> {
		return observable<Conversation> { subscriber ->
			val conversations = ArrayList<SingleMessageConversation>()
			val messages = if (lastConversation == null) {
				Message.queryBuilder(_daoSession)
						.where(MessageDao.Properties.tag.eq(tag), MessageDao.Properties.state.notEq(3))
						.orderDesc(MessageDao.Properties.sentDate).limit(LOAD_COUNT).list()
			} else {
				Message.queryBuilder(_daoSession)
						.where(MessageDao.Properties.tag.eq(tag), MessageDao.Properties.state.notEq(3),
								MessageDao.Properties.sentDate.le(lastConversation.lastSentAt),
								MessageDao.Properties.messageId.notEq(lastConversation.lastMessageId))
						.orderDesc(MessageDao.Properties.sentDate).limit(LOAD_COUNT).list()
			}
			for (message in messages) {
				val conversation = _getConversationByTag(message)
				conversations.add(conversation)
				subscriber.onNext(conversation)
			}
			if (conversations.size > 0) {
				_addConversationsByTag(*conversations.toTypedArray())
			}
			if (conversations.size < LOAD_COUNT) {
				_loadMoreConversationsByTagO(tag).doOnNext { conversation ->
					_addConversationsByTag(conversation)
				}.subscribe(subscriber)
			} else {
				subscriber.onCompleted()
			}
		}.onBackpressureBuffer().subscribeOn(Schedulers.io())
	}

	fun loadMoreBySourceO(lastConversation: Conversation?, filterSourceId: String): Observable<Conversation> {
		return observable<Conversation> { subscriber ->
			val queryBuilder = _daoSession.conversationDao.queryBuilder()
			if (!TextUtils.isEmpty(filterSourceId)) {
				queryBuilder.where(ConversationDao.Properties.label.eq(filterSourceId))
			}
			val conversations = if (lastConversation == null) {
				queryBuilder.orderDesc(ConversationDao.Properties.lastSentAt).limit(LOAD_COUNT).list()
			} else {
				queryBuilder.where(ConversationDao.Properties.lastSentAt.le(lastConversation.lastSentAt),
						ConversationDao.Properties.id.notEq(lastConversation.conversationId))
						.orderDesc(ConversationDao.Properties.lastSentAt).limit(LOAD_COUNT).list()
			}
			for (conversation in conversations) {
				conversation.attach(_daoSession)
				subscriber.onNext(conversation)
			}
			if (conversations.size > 0) {
				_addConversations(*conversations.toTypedArray())
			}
			if (conversations.size < LOAD_COUNT) {
				val sources = if (TextUtils.isEmpty(filterSourceId)) _account.getEmailSources() else listOf(_account.getSourceById(filterSourceId))
				_loadMoreConversationsO(sources).doOnNext { conversation ->
					_addConversations(conversation)
				}.subscribe(subscriber)
			} else {
				subscriber.onCompleted()
			}
		}.onBackpressureBuffer().subscribeOn(Schedulers.io())
	}

	fun loadDB(): Observable<Int> {
		return dbObservable<Int> {
			val conversations = _daoSession.conversationDao.queryBuilder()
					.orderDesc(ConversationDao.Properties.lastSentAt).limit(LOAD_COUNT).list() ?: emptyList()
			_addConversations(*conversations.toTypedArray())
			it.onNext(conversations.size)
			it.onCompleted()
		}
	}

	fun refreshO(): Observable<Int> {
		return refreshO(null, NO_TAG)
	}

	fun refreshO(sourceId: String?, tag: Int): Observable<Int> {
		return if (tag != NO_TAG) {
			_refreshByTagO(tag)
		} else {
			val sources = if (sourceId.isNullOrBlank()) _account.getEmailSources() else listOf(_account.getSourceById(sourceId))
			_refreshConversationsO(sources, LOAD_COUNT).count()
		}
	}

	private fun _refreshByTagO(tag: Int): Observable<Int> {
		return _refreshConversationsByTagO(LOAD_COUNT, tag).count()
	}

	fun markAllSeen(vararg conversations: Conversation) {
		Observable.from(conversations)
				.filter { it.hasUnread() }
				.flatMap { Observable.just(it.messages) }
				.filter { it.isNotEmpty() }
				.subscribe({ messages ->
					_messageProvider.syncMessages(*messages.toTypedArray())
					for (message in messages) {
						message.setSeen(true)
					}
					Message.save(_daoSession, *messages.toTypedArray())
				}, { }, {
					conversations.forEach { it.markRead() }
					Conversation.updateAll(_daoSession, *conversations)
					_conversations_.createSubject()
				})
	}

	fun find(conversationId: Long): Conversation {
		val c = Conversation.load(_daoSession, conversationId)
		c.attach(_daoSession)
		c.loadContacts(_daoSession)
		return c
	}

	fun toggleStar(conversation: Conversation) {
		conversation.setArchived(!conversation.isArchivedTrue())
		conversation.update()
		_conversations_.createSubject()
	}

	fun delete(vararg conversations: Conversation) {
		val conversationsToDelete = ArrayList<Conversation>()
		val singleConversations = ArrayList<Conversation>()
		val messagesToUpdate = ArrayList<Message>()
		val messagesToRemove = ArrayList<Message>()
		var draftsChanged = false
		for (conversation in conversations) {
			if (conversation is DraftConversation) {
				_messageProvider.removeMessage(conversation.lastMessageId)
				_drafts.remove(conversation)
				draftsChanged = true
			} else {
				if (conversation is SingleMessageConversation) {
					singleConversations.add(conversation)
					if (conversation.isDeleted()) {
						messagesToRemove.addAll(conversation.messages)
						continue
					}
				} else {
					conversationsToDelete.add(conversation)
				}
				messagesToUpdate.addAll(conversation.messages)
			}
		}

		if (conversationsToDelete.isNotEmpty()) {
			Conversation.deleteAll(_daoSession, *conversationsToDelete.toTypedArray())
			synchronized(_lock) { _conversations.removeAll(conversationsToDelete) }
			_conversations_.createSubject()
		}
		if (messagesToUpdate.isNotEmpty()) {
			_messageProvider.deleteMessages(*messagesToUpdate.toTypedArray())
			val createAll = SingleMessageConversation.createAll(_daoSession, messagesToUpdate)
			_addConversationsByTag(*createAll.toTypedArray())
		}
		if (messagesToRemove.isNotEmpty()) {
			_messageProvider.deleteMessagesPermanently(*messagesToRemove.toTypedArray()).subscribe(EmptySubscriber())
		}
		if (singleConversations.isNotEmpty()) {
			for (conversation in singleConversations) {
				if (conversation is SingleMessageConversation) {
					_tagConversations.remove(conversation)
				}
			}
			_tagConversations_.createSubject()
		}

		_deleteConversationO.onNext(true)

		if (draftsChanged)
			_drafts_.createSubject()
	}

	private fun _onMessageDeleted(message: Message?) {
		if (message != null) {
			val matchingConversations = ArrayList<SingleMessageConversation>()
			for (conversation in _tagConversations) {
				if (conversation.lastMessageId.equals(message.messageId))
					matchingConversations.add(conversation)
			}

			_tagConversations.removeAll(matchingConversations)
			if (_tagConversations.size > 1) {
				_tagConversations.sortWith(compareByDescending { it.lastSentAt })
			}
			_tagConversations_.createSubject()
			if (message.conversationId != null) {
				val conversation = Conversation.findById(_daoSession, message.conversationId!!) ?: return
				if (conversation.lastMessageId == message.messageId) {
					val lastMessage = _messageProvider.findSentMessage(conversation.conversationId)
					if (lastMessage == null) {
						synchronized(_lock) { _conversations.remove(conversation) }
						conversation.delete()
					} else {
						conversation.lastMessage = lastMessage
						conversation.update()
						conversation.notifyChanged()
					}
				}
			} else {
				val conversation = _conversationInDrafts(message)
				(_conversations as MutableCollection<Conversation?>).remove(conversation)
			}
			if (_conversations.size > 1) {
				_conversations.sortWith(compareByDescending { it.lastSentAt })
			}
			_conversations_.createSubject()
		}
	}

	private fun _conversationInDrafts(draft: Message): Conversation? {
		val matchingConversations = _drafts.filter { it.lastMessage == draft }
		return if (matchingConversations.isNotEmpty()) matchingConversations.first() else null
	}

	fun updateConversations(message: Message, toUpdateConversation: Conversation?) {
		if (toUpdateConversation != null && toUpdateConversation is SingleMessageConversation) {
			_addConversationsByTag(_getConversationByTag(message))
		} else {
			if (message.tag == 2) {
				_addConversationsByTag(_getConversationByTag(message))
			}

			_addConversations(_getConversation(message))
		}
	}

	private fun _getConversation(message: Message): Conversation {
		synchronized(_newConversationLock) {
			val conversation = _matchConversation(message)
			if (!conversation.hasUnread() && !message.isRead()) {
				conversation.setMuted(true)
				conversation.update()
			}

			message.conversation = conversation
			message.save()

			if ((conversation.lastMessage.sentDate ?: 0) <= (message.sentDate ?: 0)) {
				conversation.lastMessage = message
				conversation.setLastSentAt(message.sentDate)
				conversation.update()
				conversation.attach(_daoSession)
				conversation.notifyChanged()
			}

			return conversation
		}
	}

	private fun _getConversationByTag(message: Message): SingleMessageConversation {
		val create = SingleMessageConversation.create(_daoSession, message)

		return create
	}

	@Synchronized
	private fun _matchConversation(message: Message): Conversation {

		val conversations = _daoSession.conversationDao.queryBuilder()
				.where(ConversationDao.Properties.topic.eq(message.extractedSubject), ConversationDao.Properties.label.eq(message.sourceId))
				.list()
		val email = _account.getSourceById(message.sourceId).name
		val participantsWithoutUs = message.allContacts.filter { it.email != email }

		conversations.forEach {
			it.loadContacts(_daoSession)
			if (message.tag == 1) {
				if (it.contacts.contains(message.sender) || it.messages.contains(message.referencedMessage))
					return it
			} else {
				if (message.referencedMessage != null && participantsWithoutUs.intersect(it.contacts).size != 0)
					return it

				if (it.contacts.toTypedArray() contentEquals message.allContacts.toTypedArray())
					return it
			}
		}

		return Conversation.newWithMessageAndSave(_daoSession, message)
	}

	private fun _loadMoreConversationsO(sources: List<Source>): Observable<Conversation> {
		return Observable.merge(
				_loadMoreMessageO(sources, 1, INBOX_MORE_COUNT),
				_loadMoreMessageO(sources, 2, SENT_MORE_COUNT)
		).map {
			_getConversation(it)
		}.filterNotNull()
	}

	private fun _loadMoreConversationsByTagO(tag: Int): Observable<SingleMessageConversation> {
		val count = if (tag == 1) INBOX_MORE_COUNT else SENT_MORE_COUNT
		val sources = _account.getEmailSources()
		return _loadMoreMessageO(sources, tag, count).map { message -> _getConversationByTag(message) }.filterNotNull()
	}

	private fun _refreshConversationsO(sources: List<Source>, count: Int): Observable<Conversation> {
		AppLog.verbose("ConversationProvider", "started refresh")

		return Observable.merge(
				_refreshMessagesO(sources, 1, count),
				_refreshMessagesO(sources, 2, count)
		).map { message ->
			_getConversation(message)
		}.filterNotNull().doOnNext { conversation ->
			_addConversations(conversation)
		}
	}

	private fun _refreshConversationsByTagO(count: Int, tag: Int): Observable<SingleMessageConversation> {
		val sources = _account.getEmailSources()
		return _refreshMessagesO(sources, tag, count).map { message ->
			_getConversationByTag(message)
		}.filterNotNull().doOnNext { conversation ->
			_addConversationsByTag(conversation)
		}
	}

	private fun _loadMoreMessageO(sources: List<Source>, tag: Int, count: Int): Observable<Message> {
		return Observable.from(sources).flatMap { source ->
			_messageProvider.loadLastMessage(source.id, tag).flatMap { lastStoredMessage ->
				_messageProvider.loadMessagePage(source, tag, lastStoredMessage, count)
			}
		}
	}

	private fun _refreshMessagesO(sources: List<Source>, tag: Int, count: Int): Observable<Message> {
		return Observable.from(sources).flatMap { source ->
			_messageProvider.loadFirstMessage(source.id, tag).flatMap { lastStoredMessage ->
				_messageProvider.loadOlderMessages(source, tag, lastStoredMessage, count)
			}
		}
	}

	private fun _addConversations(vararg conversations: Conversation) {
		synchronized(_lock) {
			conversations.forEach {
				if (!_conversations.contains(it)) {
					_conversations.add(it)
				}
			}

			if (_conversations.size > 1) {
				_conversations.sortWith(compareByDescending { it.lastSentAt })
			}
			_conversations_.createSubject()
		}
	}

	private fun _addConversationsByTag(vararg conversations: SingleMessageConversation) {
		synchronized(_lock) {
			conversations.forEach {
				if (!_tagConversations.contains(it)) {
					_tagConversations.add(it)
				}
			}

			if (_tagConversations.size > 1) {
				_tagConversations.sortWith(compareByDescending { it.lastSentAt })
			}
			_tagConversations_.createSubject()
		}
	}

	fun deleteConversationsWithSourceId(sourceId: String) {
		val conversations = _daoSession.conversationDao.queryBuilder()
				.where(ConversationDao.Properties.label.eq(sourceId))
				.list()
		if (conversations.isNotEmpty()) {
			Conversation.deleteAll(_daoSession, *conversations.toTypedArray())
			_conversations.removeAll(conversations)
			_conversations_.createSubject()
		}
	}

	fun onMessagesRemoved(messages: List<Message>) {
		for (message in messages) {
			_onMessageDeleted(message)
		}
	}

	fun handleNotificationMessage() {
		val batch = Services.getInstance().getStorage().getObject(NotificationBatch::class.java, NotificationKeys.MESSAGE_TO_HANDLE)
		batch?.entries?.forEach { entry ->
			val message = _messageProvider.findBySourceIdAndUid(entry.key, entry.value)
			if (message != null) {
				val type = entry.count
				if (type == NotificationHandlerService.TYPE_MARK_SEEN) {
					_messageProvider.syncMessages(message)
				} else if (type == NotificationHandlerService.TYPE_DELETE) {
					_messageProvider.deleteMessages(message)
				}
				val conversation = message.conversation
				if (conversation != null) {
					val hasUnread = conversation.messages?.any { !it.isRead() }

					if (hasUnread != null && !hasUnread) {
						conversation.markRead()
						Conversation.updateAll(_daoSession, conversation)
					}
					_conversations_.createSubject()
					batch.entries = batch.entries?.minus(entry)
				}
			}
		}
		Services.getInstance().getStorage().putObject(NotificationKeys.MESSAGE_TO_HANDLE, batch)
	}

	fun getLastEmailConversationO(): Observable<Conversation?> {
		return Observable.merge(observable<List<Conversation>> {
			it.onNext(_daoSession.conversationDao.queryBuilder().orderDesc(ConversationDao.Properties.lastSentAt).limit(1).list())
			it.onCompleted()
		}, _conversations_.`$`).flatMap {
			Observable.just(it.firstOrNull())
		}
	}

	fun unreadCount(): Long {

		val ids = ArrayList(_conversations).map { it.conversationId }

		return Message.queryBuilder(_daoSession)
				.where(MessageDao.Properties.seen.eq(false),
						MessageDao.Properties.conversationId.`in`(ids)
				).count()
	}

	companion object {

		const val NO_TAG = -1
		private val LOAD_COUNT = 30
		private val INBOX_MORE_COUNT = 50
		private val SENT_MORE_COUNT = 15
	}

}
