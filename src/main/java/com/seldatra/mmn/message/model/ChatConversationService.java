/*
 * Keeps an in-memory list of chat conversations in a Variable cache that readers observe, and
 * keeps it in step with a local store and a remote chat service. Store loads merge straight into
 * the cache. Remote updates, remote removals, full reloads, message and draft changes from child
 * message services, and markAsRead become ConversationAction values on actionStream. One
 * background thread handles those actions in order: it fires a contacts event, then writes the
 * store and edits the cache. Rename, member, mute, create and quit calls go to the server SDK
 * first and touch the store and cache only after it answers. All cache edits and
 * findConversation's cache lookup hold cacheLock.
 */
package com.seldatra.mmn.message.model;

import com.seldatra.mmn.account.AccountUtils;
import com.seldatra.mmn.message.model.store.ChatConversationStore;
import com.seldatra.mmn.message.model.store.ChatDraftStore;
import com.seldatra.mmn.message.model.mapper.ChatConversationType;
import com.seldatra.mmn.message.model.mapper.ChatDataMapperKt;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;
import com.seldatra.mmn.message.model.mapper.ChatRemoteService;
import com.seldatra.mmn.cache.Variable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Supports;
import me.belrora.yoc.app.ui.ContextKit;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.ChatDraft;
import me.belrora.yoc.support.db.models.ChatMessage;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.serversdk.ServerSdk;
import me.belrora.yoc.support.serversdk.api.response.CreateConversationResponse;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.LogLevel;
import me.belrora.yoc.support.util.LoggerKt;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxObserveKt;

import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.lang.kotlin.SubscriptionKt;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The constructor starts every long-lived subscription and adds it to binders. newMessageService
 * adds more. deinit is the single place that ends them, so call it when the service is no longer
 * needed.
 */
public final class ChatConversationService {

    private final ChatConversationStore store;
    private final ChatRemoteService remote;
    /**
     * Backed by one thread, so actions pushed from remote callbacks, message services and
     * markAsRead are handled one at a time, in arrival order, away from the caller's thread.
     */
    private final Scheduler actionScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Exposed through getActionStream, so any holder can push actions. The constructor's
     * subscriber buffers them with onBackpressureBuffer before moving to actionScheduler, so a
     * burst is queued rather than dropped.
     */
    private final PublishSubject<ConversationAction> actionStream = PublishSubject.create();

    /**
     * Holds the constructor's subscriptions and those made for each message service in
     * newMessageService. They stay alive until deinit clears them, not until a message service is
     * discarded.
     */
    private final CompositeSubscription binders = new CompositeSubscription();

    /**
     * Every edit below builds a new list and passes it to setValue instead of changing the current
     * one. A list already handed to an observer is therefore not altered later by this class.
     * Starts as an empty list.
     */
    private final Variable<List<ChatConversation>> conversationCache = new Variable<>(CollectionsKt.<ChatConversation>emptyList());

    /**
     * Guards the read, copy and replace sequence in the cache helpers. Without it, two edits could
     * read the same old list, and the later setValue would drop the earlier change.
     */
    private final Object cacheLock = new Object();

    /**
     * Resolved from ModuleRegistry on first use, which happens only when a search checks a
     * contact, not at construction.
     */
    private final Lazy<ContactProvider> contactProvider;

    /**
     * Wiring order matters: actionStream must have its subscriber before remote events can push
     * into it, because a PublishSubject drops items that arrive with no subscriber.
     */
    public ChatConversationService(ChatConversationStore store, ChatRemoteService remote) {
        this.store = store;
        this.remote = remote;

        // Store results skip the action stream. They merge into the cache on whatever thread the
        // store emits on, and load errors are only logged.
        SubscriptionKt.addTo(store.loadConversationsOB().subscribe(new Action1<List<? extends ChatConversation>>() {
            @Override
            public final void call(List<? extends ChatConversation> list) {
                handle(list);
            }

            public final void handle(List<? extends ChatConversation> it) {
                appendConversationsToCache(it);
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable throwable) {
                AppLog.debug("ChatConversationService", String.valueOf(throwable));
            }
        }), this.binders);
        // doOnNext runs notifyContactsFromChat before processConversationAction for the same
        // action, both on actionScheduler, so the contacts event always comes before the store
        // write for that batch.
        SubscriptionKt.addTo(this.actionStream.asObservable().onBackpressureBuffer().observeOn(this.actionScheduler).doOnNext(new Action1<ConversationAction>() {
            @Override
            public final void call(ConversationAction conversationAction) {
                notifyContactsFromChat(conversationAction.getValue());
            }
        }).subscribe(new Action1<ConversationAction>() {
            @Override
            public final void call(ConversationAction conversationAction) {
                processConversationAction(conversationAction);
            }
        }), this.binders);
        // Each remote update carries one conversation. It is wrapped in a one-element list so it
        // fits the list-based ConversationAction.
        Observable<List<ChatConversation>> map = remote.observeChatUpdateOb().map(new Func1<ChatConversationType, List<ChatConversation>>() {
            @Override
            public final List<ChatConversation> call(ChatConversationType type) {
                return CollectionsKt.listOf(ChatDataMapperKt.toChatConversation(type));
            }
        });
        // Items become actions through setNext. Errors go to setError, where they are only logged
        // and not passed on.
        SubscriptionKt.addTo(RxObserveKt.bindTo(map, new Function1<ObserveOf<List<ChatConversation>>, Unit>() {
            public final void handle(ObserveOf<List<ChatConversation>> observeOf) {
                observeOf.setNext(new Function1<List<ChatConversation>, Unit>() {
                    @Override
                    public Unit invoke(List<ChatConversation> list) {
                        handle(list);
                        return Unit.INSTANCE;
                    }

                    public final void handle(List<ChatConversation> list) {
                        // Uses the list-only ConversationAction constructor, so the action type is
                        // whatever that constructor sets; processConversationAction dispatches on
                        // it.
                        getActionStream().onNext(new ConversationAction(list));
                    }
                });
                observeOf.setError(new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        AppLog.debug("ChatConversationService", String.valueOf(throwable));
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public Unit invoke(ObserveOf<List<ChatConversation>> observeOf) {
                handle(observeOf);
                return Unit.INSTANCE;
            }
        }), this.binders);
        // Remote removals are also one conversation at a time and become REMOVE actions. Those
        // delete the conversation from the store, then from the cache by conversation key.
        Observable<List<ChatConversation>> map2 = remote.observeChatRemove_().map(new Func1<ChatConversationType, List<ChatConversation>>() {
            @Override
            public final List<ChatConversation> call(ChatConversationType type) {
                return CollectionsKt.listOf(ChatDataMapperKt.toChatConversation(type));
            }
        });
        SubscriptionKt.addTo(RxObserveKt.bindTo(map2, new Function1<ObserveOf<List<ChatConversation>>, Unit>() {
            public final void handle(ObserveOf<List<ChatConversation>> observeOf) {
                observeOf.setNext(new Function1<List<ChatConversation>, Unit>() {
                    @Override
                    public Unit invoke(List<ChatConversation> list) {
                        handle(list);
                        return Unit.INSTANCE;
                    }

                    public final void handle(List<ChatConversation> list) {
                        getActionStream().onNext(new ConversationAction(ConversationAction.Type.REMOVE, list));
                    }
                });
                observeOf.setError(new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        AppLog.debug("ChatConversationService", String.valueOf(throwable));
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public Unit invoke(ObserveOf<List<ChatConversation>> observeOf) {
                handle(observeOf);
                return Unit.INSTANCE;
            }
        }), this.binders);
        // Lazy, so the contact module is looked up only when a search first needs hasEmailSource.
        this.contactProvider = LazyKt.lazy(new Function0<ContactProvider>() {
            @Override
            public ContactProvider invoke() {
                return ModuleRegistry.getContactModule().getContactProvider();
            }
        });
    }

    public final ChatConversationStore getStore() {
        return this.store;
    }

    public final ChatRemoteService getRemote() {
        return this.remote;
    }

    public final Scheduler getActionScheduler() {
        return this.actionScheduler;
    }

    /**
     * Lets message-service callbacks and outside code feed the same serialized action pipeline.
     */
    public final PublishSubject<ConversationAction> getActionStream() {
        return this.actionStream;
    }

    /**
     * Joins the contacts of every conversation in one action into one list and fires a single
     * ContactsFromChatEvent. For example, chats with contacts [a, b] and [c] give one event with
     * [a, b, c]. Contacts shared between chats appear once per chat, because plus only
     * concatenates. An empty action fires nothing.
     */
    private final void notifyContactsFromChat(List<? extends ChatConversation> chats) {
        if (!chats.isEmpty()) {
            // Pre-sizes the list to the number of chats, since each chat adds exactly one member
            // list.
            Collection<List<Contact>> memberLists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chats, 10));
            for (ChatConversation chat : chats) {
                memberLists.add(chat.getContacts());
            }
            // concatenate the member lists of all chats
            Iterator<List<Contact>> iterator = memberLists.iterator();
            // chats is non-empty and each chat added one entry, so the iterator has a first
            // element here.
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            List<Contact> accumulator = iterator.next();
            while (iterator.hasNext()) {
                // plus returns a new list each round, so the first chat's own contact list is used
                // as the start but never changed.
                accumulator = CollectionsKt.plus(accumulator, iterator.next());
            }
            List<Contact> contacts = accumulator;
            if (contacts != null) {
                Events.instance.fireEvent(new Events.ContactsFromChatEvent(contacts));
            }
        }
    }

    /**
     * Runs only on actionScheduler, so store writes and cache edits from actions never overlap
     * each other. In the SYNC case, the store decides from the fetched list what to keep and what
     * to drop. The first list of its pair is merged into the cache, and the second is removed from
     * it by key.
     */
    private final void processConversationAction(ConversationAction action) {
        List<ChatConversation> conversations = action.getValue();
        switch (action.getType()) {
            case SYNC:
                LoggerKt.logger("ChatConversationService", "sync conversations", null, LogLevel.INFO);
                Pair<List<ChatConversation>, List<ChatConversation>> result = store.syncConversations(conversations);
                appendConversationsToCache(result.getFirst());
                removeConversationsFromCache(result.getSecond());
                return;
            case MODIFY:
                LoggerKt.logger("ChatConversationService", "modify conversations", null, LogLevel.INFO);
                // The cache receives the list that saveConversations returns, not the list that
                // was passed in.
                appendConversationsToCache(store.saveConversations(conversations));
                return;
            case REMOVE:
                LoggerKt.logger("ChatConversationService", "remove conversations", null, LogLevel.INFO);
                // Store deletion comes first. The cache then drops entries by conversation key, so
                // key equality is enough even when the objects differ.
                store.removeConversations(conversations);
                removeConversationsFromCache(conversations);
                return;
            // Types other than SYNC, MODIFY and REMOVE are ignored.
            default:
                return;
        }
    }

    /**
     * Completing the subject ends the action pipeline, so later pushes are not processed. Clearing
     * binders then unsubscribes the store, remote and message-service subscriptions.
     */
    public final void deinit() {
        AppLog.debug("ChatMessageService", "deiniting");
        this.actionStream.onCompleted();
        this.binders.clear();
    }

    /**
     * Builds a message service for one conversation from its message store, a new draft store on
     * the same DaoSession, and the shared remote. The conversation object given here is changed in
     * place by later message updates and pushed back as an action. Callers should pass the
     * instance they want kept current.
     */
    public final ChatMessageService newMessageService(final ChatConversation conversation) {
        ChatMessageService service = new ChatMessageService(this.store.messageStore(conversation), new ChatDraftStore(this.store.getDaoSession()), this.remote);
        /** observe message update to detect if this conversation has changed. if yes, then update to parent service */
        SubscriptionKt.addTo(service.observeMessageUpdate().subscribe(new Action1<List<? extends ChatMessage>>() {
            @Override
            public final void call(List<? extends ChatMessage> list) {
                handle(list);
            }

            // Picks the message with the latest sentDate in the batch. The comparison is strictly
            // less-than, so on a tie the earlier message in list order wins. For example, dates
            // 10, 30, 30 select the first message dated 30. An empty batch leaves latest null.
            public final void handle(List<? extends ChatMessage> list) {
                ChatMessage latest = null;
                Iterator<? extends ChatMessage> iterator = list.iterator();
                if (iterator.hasNext()) {
                    latest = iterator.next();
                    Date latestDate = latest.getSentDate();
                    while (iterator.hasNext()) {
                        ChatMessage message = iterator.next();
                        Date date = message.getSentDate();
                        if (latestDate.compareTo(date) < 0) {
                            latest = message;
                            latestDate = date;
                        }
                    }
                }
                ChatMessage it = latest;
                // Only a message newer than the conversation's recorded state changes it. An empty
                // batch or an older message leaves the conversation and the cache untouched.
                if (it != null && isNewLatestMessage(conversation, it)) {
                    conversation.setLastMessageId(it.getMessageId());
                    conversation.setLastMessage(it);
                    conversation.setUpdatedDate(it.getSentDate());
                    conversation.setUnreadCount(ChatConversation.STATE_FAILED);
                    /** check it the message is update-name flag. if yes, broadcast this */
                    String newName = MessageFilters.getNewName(it);
                    if (newName != null) {
                        conversation.setSubject(newName);
                        String conversationId = conversation.getConversationKey();
                        Events.instance.fireEvent(new Events.ChatNameChangedEvent(conversationId, newName));
                    }
                    if (MessageFilters.isAddMembers(it)) {
                        Events.instance.fireEvent(new Events.AddChatMembersEvent());
                    }

                    /** add conversation back to cache */
                    getActionStream().onNext(new ConversationAction(conversation));
                }
            }
        }), this.binders);
        SubscriptionKt.addTo(service.observeDraftUpdate().subscribe(new Action1<ChatDraft>() {
            @Override
            public final void call(ChatDraft chatDraft) {
                handle(chatDraft);
            }

            // The draft itself is not read here. Pushing the conversation sends it back through
            // the action thread, and any path through appendConversationsToCache reloads its text
            // from the draft store.
            public final void handle(ChatDraft chatDraft) {
                /** add conversation back to cache */
                getActionStream().onNext(new ConversationAction(conversation));
            }
        }), this.binders);
        return service;
    }

    /**
     * True when the message was sent strictly after updatedAt. It is also true at the same
     * millisecond with a different message id. For example, with updatedAt 1000 and lastMessageId
     * m1, a message at 1000 with id m2 counts as new, and one with id m1 does not. longValue()
     * requires updatedAt to be set.
     */
    private final boolean isNewLatestMessage(ChatConversation conversation, ChatMessage last) {
        long lastTime = last.getSentDate().getTime();
        return Intrinsics.compare(lastTime, conversation.getUpdatedAt().longValue()) > 0
                || (Intrinsics.areEqual(Long.valueOf(lastTime), conversation.getUpdatedAt())
                && !Intrinsics.areEqual(last.getMessageId(), conversation.getLastMessageId()));
    }

    /**
     * Copies the stored draft text onto the conversation, or null when there is no draft. Called
     * from appendConversationsToCache while cacheLock is held, so this store read happens under
     * the lock.
     */
    private final void loadChatInfo(ChatConversation conversation) {
        ChatDraft draft = this.store.getDraftStore().findDraft(conversation.getConversationKey());
        conversation.text = draft != null ? draft.getText() : null;
    }

    /**
     * Puts the incoming conversations first, followed by the old entries that the incoming list
     * does not contain, matched with ChatConversation.equals. For example, cache [A, B, C] and
     * incoming [B2], where B2 equals B, give [B2, A, C]. Order is by recency of merge, not by
     * time; allConversations_ sorts separately.
     */
    private final void appendConversationsToCache(List<? extends ChatConversation> conversations) {
        synchronized (this.cacheLock) {
            for (ChatConversation conv : conversations) {
                loadChatInfo(conv);
            }
            /** use calculation to replace existing conversation with new conversation */
            List<ChatConversation> oldConversations = new ArrayList<>(this.conversationCache.getValue());

            Collection<ChatConversation> remaining = new ArrayList<>();
            for (ChatConversation old : oldConversations) {
                if (!conversations.contains(old)) {
                    remaining.add(old);
                }
            }

            List<ChatConversation> results = CollectionsKt.plus(conversations, remaining);
            this.conversationCache.setValue(results);
        }
    }

    /**
     * Removes by conversation key rather than equals. For example, cache [A, B, C] and removal of
     * an object whose key matches B give [A, C], even if that object is a different instance.
     */
    private final void removeConversationsFromCache(List<? extends ChatConversation> conversations) {
        synchronized (this.cacheLock) {
            List<String> removedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(conversations, 10));
            for (ChatConversation conversation : conversations) {
                removedIds.add(conversation.getConversationKey());
            }
            Iterable<ChatConversation> cached = new ArrayList<>(this.conversationCache.getValue());
            List<ChatConversation> kept = new ArrayList<>();
            for (ChatConversation conversation : cached) {
                if (!removedIds.contains(conversation.getConversationKey())) {
                    kept.add(conversation);
                }
            }
            this.conversationCache.setValue(kept);
        }
    }

    /**
     * Single-key form used by quitConversation. It builds a new list from the current one and
     * never edits the current list.
     */
    private final void removeConversationFromCache(String conversationId) {
        synchronized (this.cacheLock) {
            Iterable<ChatConversation> cached = this.conversationCache.getValue();
            List<ChatConversation> conversations = new ArrayList<>();
            for (ChatConversation conversation : cached) {
                if (!Intrinsics.areEqual(conversation.getConversationKey(), conversationId)) {
                    conversations.add(conversation);
                }
            }
            this.conversationCache.setValue(conversations);
        }
    }

    /**
     * Fetches the full remote list and maps it to conversations. It keeps a local last message
     * that is newer than the remote one, then pushes a SYNC action. The cache changes later, on
     * actionScheduler, so an emission from this Observable does not mean the cache is already
     * updated.
     */
    private final Observable<Unit> reloadChatConversationsOB() {
        Observable<Unit> map = this.remote.fetchChatListOb().map(new Func1<List<? extends ChatConversationType>, List<ChatConversation>>() {
            @Override
            public final List<ChatConversation> call(List<? extends ChatConversationType> it) {
                List<ChatConversation> chatConversations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));
                for (ChatConversationType type : it) {
                    chatConversations.add(ChatDataMapperKt.toChatConversation(type));
                }
                // keep the locally known last message when it is newer than the remote one
                for (ChatConversation c : chatConversations) {
                    // useCache true means the cache is tried first, with the store as fallback.
                    // cacheLock is taken once per fetched conversation.
                    ChatConversation local = findConversation(c.getConversationKey(), true);
                    if (local != null) {
                        ChatMessage last = local.getLastMessage();
                        Date date;
                        long time;
                        // A missing last message or sent date counts as time 0, and a missing
                        // remote updatedAt also counts as 0. For example, a local message sent at
                        // 2000 against a remote updatedAt of 1500 keeps the local message, and
                        // against 2500 keeps the remote one. Only lastMessage is copied, not the
                        // timestamp.
                        if (last != null && (date = last.getSentDate()) != null) {
                            time = date.getTime();
                        } else {
                            time = 0L;
                        }
                        Long remoteTime = c.getUpdatedAt();
                        if ((remoteTime != null ? remoteTime.longValue() : 0L) < time) {
                            c.setLastMessage(local.getLastMessage());
                        }
                    }
                }
                return chatConversations;
            }
        }).doOnNext(new Action1<List<ChatConversation>>() {
            @Override
            public final void call(List<ChatConversation> list) {
                // Pushes the entire fetched list as one SYNC action, so the store can compare it
                // against everything it holds.
                getActionStream().onNext(new ConversationAction(ConversationAction.Type.SYNC, list));
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public final void call(Throwable throwable) {
                // Only logs; the error still reaches the subscriber.
                AppLog.debug("ChatConversationService", String.valueOf(throwable));
            }
        }).flatMap(new Func1<List<ChatConversation>, Observable<Unit>>() {
            @Override
            public final Observable<Unit> call(List<ChatConversation> conversations) {
                return Observable.just(Unit.INSTANCE);
            }
        }).flatMap(new Func1<Unit, Observable<Unit>>() {
            @Override
            public final Observable<Unit> call(Unit unit) {
                return Observable.just(unit);
            }
        }).map(new Func1<Unit, Unit>() {
            @Override
            public final Unit call(Unit unit) {
                return Unit.INSTANCE;
            }
        });
        return map;
    }

    /**
     * Public entry for a full reload. Failures reach the subscriber after being logged.
     */
    public final Observable<Unit> refreshRemoteConversations() {
        return reloadChatConversationsOB();
    }

    /**
     * Emits the cache in merge order, with the most recently merged conversations first.
     */
    public final Observable<List<ChatConversation>> observeChatConversationOB() {
        return this.conversationCache.asObservable();
    }

    /**
     * Emits a sorted copy on every cache change, newest updatedAt first, with conversations
     * lacking updatedAt last. For example, times 300, none and 500 sort as 500, 300, none.
     */
    public final Observable<List<ChatConversation>> allConversations_() {
        Observable<List<ChatConversation>> map = this.conversationCache.asObservable().map(new Func1<List<ChatConversation>, List<ChatConversation>>() {
            @Override
            public final List<ChatConversation> call(List<ChatConversation> conversations) {
                // newest first, conversations without timestamp last
                return CollectionsKt.sortedWith(conversations, new Comparator<ChatConversation>() {
                    @Override
                    public int compare(ChatConversation l, ChatConversation r) {
                        Long lTime = l.getUpdatedAt();
                        Long rTime = r.getUpdatedAt();
                        if (lTime == null) {
                            return rTime == null ? 0 : 1;
                        }
                        if (rTime == null) {
                            return -1;
                        }
                        // Operands are swapped to give descending order.
                        return rTime.compareTo(lTime);
                    }
                });
            }
        });
        return map;
    }

    /**
     * Looks in the cache, then the store. If nothing is found, nothing changes and the server is
     * not told. Otherwise the local change is queued as an action before the remote markAsRead
     * call.
     */
    public final void markAsRead(String conversationId) {
        ChatConversation conversation = findConversation(conversationId, true);
        if (conversation != null) {
            conversation.setUnreadCount(ChatConversation.STATE_PENDING);
            this.actionStream.onNext(new ConversationAction(conversation));
            this.remote.markAsRead(conversationId);
        }
    }

    /**
     * The cache lookup and any store read both run under cacheLock. Passing useCache false always
     * reads from the store. The info log is written whenever the cache does not answer.
     */
    public final ChatConversation findConversation(String conversationId, boolean useCache) {
        synchronized (this.cacheLock) {
            if (useCache) {
                ChatConversation local = null;
                Iterable<ChatConversation> cached = new ArrayList<>(this.conversationCache.getValue());
                for (ChatConversation conversation : cached) {
                    if (Intrinsics.areEqual(conversation.getConversationKey(), conversationId)) {
                        local = conversation;
                        break;
                    }
                }
                if (local != null) {
                    return local;
                }
            }
            LoggerKt.logger("ChatConversationService", "conversation not in cache, read from db", null, LogLevel.INFO);
            return this.store.findConversation(conversationId);
        }
    }

    /**
     * Builds the local record for a conversation the server has already created. The account's
     * primary source auth name, when present, is added to the participants and becomes the owner
     * email. For example, emails [a, b] with own name me give participants "a,b,me". The
     * conversation is saved, merged into the cache directly without the action stream, and
     * announced with a contacts event.
     */
    public final ChatConversation newConversation(String id, List<String> emails) {
        ChatConversation conversation = new ChatConversation();
        conversation.setConversationKey(id);
        // The group flag follows from the participants: one invited email gives a non-group chat
        // whose participant string holds two addresses.
        conversation.setMuted(false);

        /** append own account's email to the email list */
        List<String> participants = emails;
        Account account = AccountService.getInstance().getAccount();
        if (account != null) {
            Source source = AccountUtils.getPrimarySource(account);
            if (source != null) {
                Source.Auth auth = source.auth;
                if (auth != null) {
                    String name = auth.name;
                    if (name != null) {
                        List<String> withOwnEmail = CollectionsKt.plus(emails, name);
                        if (withOwnEmail != null) {
                            participants = withOwnEmail;
                            conversation.setOwnerEmail(name);
                        }
                    }
                }
            }
        }
        // A limit of -1 means every participant is joined, so the "..." truncation is never
        // applied.
        conversation.setParticipantEmails(CollectionsKt.joinToString(participants, ",", "", "", -1, "...", null));
        // Stamped with the current time, so allConversations_ lists it first.
        conversation.setUpdatedDate(new Date());
        this.store.saveConversations(CollectionsKt.listOf(conversation));
        appendConversationsToCache(CollectionsKt.listOf(conversation));
        List<Contact> members = conversation.getContacts();
        Events.instance.fireEvent(new Events.ContactsFromChatEvent(members));
        return conversation;
    }

    /**
     * Reads from the store, sets the mute flag, saves, and merges into the cache on whatever
     * thread findConversationOB emits on. Each emission yields one Unit. A null conversation
     * yields Unit with no change.
     */
    private final Observable<Unit> updateChatMuteOB(String id, final boolean isMute) {
        Observable<Unit> map = this.store.findConversationOB(id).doOnNext(new Action1<ChatConversation>() {
            @Override
            public final void call(ChatConversation conversation) {
                if (conversation != null) {
                    conversation.setMuted(isMute);
                    getStore().saveConversations(CollectionsKt.listOf(conversation));
                    appendConversationsToCache(CollectionsKt.listOf(conversation));
                }
            }
        }).map(new Func1<ChatConversation, Unit>() {
            @Override
            public final Unit call(ChatConversation conversation) {
                return Unit.INSTANCE;
            }
        });
        return map;
    }

    /**
     * Same shape as updateChatMuteOB, but sets the subject. The local rename is saved and merged
     * into the cache in the same step.
     */
    private final Observable<Unit> updateChatNameOB(String id, final String newName) {
        Observable<Unit> map = this.store.findConversationOB(id).doOnNext(new Action1<ChatConversation>() {
            @Override
            public final void call(ChatConversation chatConversation) {
                handle(chatConversation);
            }

            public final void handle(ChatConversation conversation) {
                if (conversation != null) {
                    conversation.setSubject(newName);
                    List<ChatConversation> results = CollectionsKt.listOf(conversation);
                    getStore().saveConversations(results);
                    appendConversationsToCache(results);
                }
            }
        }).map(new Func1<ChatConversation, Unit>() {
            @Override
            public final Unit call(ChatConversation conversation) {
                return Unit.INSTANCE;
            }
        });
        return map;
    }

    /**
     * Appends the new emails to the existing comma-joined participant string. For example, "a,b"
     * plus [c, d] gives "a,b,c,d".
     */
    private final Observable<Unit> updateChatMembersOB(String id, final List<String> newEmails) {
        Observable<Unit> map = this.store.findConversationOB(id).doOnNext(new Action1<ChatConversation>() {
            @Override
            public final void call(ChatConversation conversation) {
                if (conversation != null) {
                    String newParticipaterStr = CollectionsKt.joinToString(newEmails, ",", "", "", -1, "...", null);
                    String oldParticipaterStr = conversation.getParticipantEmails();
                    String appended = "," + newParticipaterStr;
                    conversation.setParticipantEmails(oldParticipaterStr + appended);
                    // Contacts are rebuilt from the new participant string before saving, so the
                    // stored and cached contact lists match it.
                    conversation.resolveContacts(getStore().getDaoSession());
                    getStore().saveConversations(CollectionsKt.listOf(conversation));
                    appendConversationsToCache(CollectionsKt.listOf(conversation));
                }
            }
        }).map(new Func1<ChatConversation, Unit>() {
            @Override
            public final Unit call(ChatConversation conversation) {
                return Unit.INSTANCE;
            }
        });
        return map;
    }

    /**
     * The server rename goes first, and the local rename runs only after the server emits. A
     * server error leaves the store and cache unchanged.
     */
    public final Observable<Unit> updateChatConversation(final String id, final String newName) {
        Observable<Unit> map = Supports.getRxServerSdk().updateChatConversation(id, newName).map(new Func1<Object, Unit>() {
            @Override
            public final Unit call(Object response) {
                return Unit.INSTANCE;
            }
        }).flatMap(new Func1<Unit, Observable<Unit>>() {
            @Override
            public final Observable<Unit> call(Unit unit) {
                return updateChatNameOB(id, newName);
            }
        });
        return map;
    }

    /**
     * The server update goes first. Only after it succeeds are the emails appended locally, so a
     * failed call adds no local members.
     */
    public final Observable<Unit> addChatMembers(final String id, final List<String> emails) {
        Observable<Unit> map = Supports.getRxServerSdk().updateMembers(id, emails).map(new Func1<Object, Unit>() {
            @Override
            public final Unit call(Object response) {
                return Unit.INSTANCE;
            }
        }).flatMap(new Func1<Unit, Observable<Unit>>() {
            @Override
            public final Observable<Unit> call(Unit unit) {
                return updateChatMembersOB(id, emails);
            }
        });
        return map;
    }

    /**
     * Uses its own ServerSdk instance rather than the rx SDK used elsewhere. toSingle fails unless
     * the chain emits exactly one item, so the store lookup must produce exactly one conversation.
     */
    public final Single<Unit> setConversationMute_(final String id, final boolean mute) {
        Single<Unit> single = new ServerSdk(ContextKit.INSTANCE.getApplication()).updateChatConversation(id, Boolean.valueOf(mute)).map(new Func1<Object, Unit>() {
            @Override
            public final Unit call(Object response) {
                return Unit.INSTANCE;
            }
        }).flatMap(new Func1<Unit, Observable<Unit>>() {
            @Override
            public final Observable<Unit> call(Unit unit) {
                return updateChatMuteOB(id, mute);
            }
        }).toSingle();
        return single;
    }

    /**
     * The server assigns the conversation id. The emails passed here exclude the user's own, which
     * newConversation adds.
     */
    public final Observable<ChatConversation> createConversation(final List<String> emails) {
        Observable<ChatConversation> map = Supports.getRxServerSdk().createConversation(emails).map(new Func1<CreateConversationResponse, ChatConversation>() {
            @Override
            public final ChatConversation call(CreateConversationResponse it) {
                String conversationId = it.getConversationId();
                return newConversation(conversationId, emails);
            }
        });
        return map;
    }

    /**
     * The server quit runs first, and the store removal is concatenated so it starts only after
     * the server call completes. The cache entry is removed only when both complete; an error at
     * either step leaves the cache unchanged.
     */
    public final Observable<Unit> quitConversation(final String conversationId) {
        Observable<Unit> concatWith = Supports.getRxServerSdk().quitConversation(conversationId).map(new Func1<Object, Unit>() {
            @Override
            public final Unit call(Object response) {
                return Unit.INSTANCE;
            }
        }).concatWith(this.store.removeConversationOB(conversationId));
        Observable<Unit> doOnCompleted = concatWith.doOnCompleted(new Action0() {
            @Override
            public final void call() {
                removeConversationFromCache(conversationId);
            }
        });
        return doOnCompleted;
    }

    /**
     * Recomputes on every cache change. It filters with matchText, then orders the matches with
     * ConversationSearchComparator for the same text.
     */
    public final Observable<List<ChatConversation>> searchConversationsOB(final String text) {
        Observable<List<ChatConversation>> map = this.conversationCache.asObservable().map(new Func1<List<ChatConversation>, List<ChatConversation>>() {
            @Override
            public final List<ChatConversation> call(List<ChatConversation> conversations) {
                Collection<ChatConversation> matched = new ArrayList<>();
                for (ChatConversation conversation : conversations) {
                    if (matchText(conversation, text)) {
                        matched.add(conversation);
                    }
                }
                return CollectionsKt.sortedWith(matched, new ConversationSearchComparator(text));
            }
        });
        return map;
    }

    /**
     * Case-insensitive email match. Contacts for which the provider reports an email source are
     * excluded, so they never cause a match. The first call triggers the lazy provider lookup.
     */
    private final boolean matchWithoutMe(Contact contact, String text) {
        return StringsKt.contains(contact.getEmail(), text, true) && !get_contactProvider().hasEmailSource(contact);
    }

    /**
     * True when at least one element satisfies block. Every element is tested, with no early stop.
     */
    private final <T> boolean contains(List<? extends T> list, Function1<? super T, Boolean> block) {
        Collection<T> matched = new ArrayList<>();
        for (T element : list) {
            if (block.invoke(element).booleanValue()) {
                matched.add(element);
            }
        }
        return !matched.isEmpty();
    }

    /**
     * A conversation matches when its summary contains the text, ignoring case, or when any
     * contact matches through matchWithoutMe. A null summary counts as no summary match. The
     * single | means both checks always run.
     */
    private final boolean matchText(ChatConversation conversation, final String text) {
        boolean subjectMatched = conversation.getSummary() == null ? false : StringsKt.contains(conversation.getSummary(), text, true);
        return contains(conversation.getContacts(), new Function1<Contact, Boolean>() {
            @Override
            public Boolean invoke(Contact contact) {
                return matchWithoutMe(contact, text);
            }
        }) | subjectMatched;
    }

    private ContactProvider get_contactProvider() {
        return this.contactProvider.getValue();
    }

    /**
     * Orders search results. A null entry goes last, and equal conversations compare as 0.
     * Conversations where hasText is false come before those where it is true. Among conversations
     * with text, those whose summary contains the search text come first, and this check is
     * case-sensitive, unlike matchText. For example, with search "Ab", a summary "Ab team" sorts
     * before "ab team". Remaining ties go by ascending updatedAt, which must be set.
     */
    private static final class ConversationSearchComparator implements Comparator<ChatConversation> {
        private final String searchText;

        public ConversationSearchComparator(String searchText) {
            this.searchText = searchText;
        }

        public final String getSearchText() {
            return searchText;
        }

        @Override
        public int compare(ChatConversation o1, ChatConversation o2) {
            return compareConversations(o1, o2);
        }

        public int compareConversations(ChatConversation lhs, ChatConversation rhs) {
            if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            } else {
                if (Intrinsics.areEqual(lhs, rhs)) {
                    return 0;
                }
                if (!lhs.hasText()) {
                    return rhs.hasText() ? -1 : Intrinsics.compare(lhs.getUpdatedAt().longValue(), rhs.getUpdatedAt().longValue());
                }
                if (!rhs.hasText()) {
                    return 1;
                }
                boolean lhsContains = StringsKt.contains(lhs.getSummary(), this.searchText, false);
                boolean rhsContains = StringsKt.contains(rhs.getSummary(), this.searchText, false);
                if (lhsContains != rhsContains) {
                    return lhsContains ? -1 : 1;
                }
                return Intrinsics.compare(lhs.getUpdatedAt().longValue(), rhs.getUpdatedAt().longValue());
            }
        }
    }
}
