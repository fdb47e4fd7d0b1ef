/*
 * Acts as the per-account entry point to chat storage, holding the account and its DaoSession. The
 * ChatConversationStore is built lazily on the first getConversationStore call and reused
 * afterwards. setSendingMessageToFailed is a separate bulk update that turns every message still
 * marked as sending into a failed one, using the session passed in rather than the stored one.
 */
package com.seldatra.mmn.message.model.store;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.seldatra.mmn.message.model.ChatMessageService;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.support.db.models.ChatMessage;
import me.belrora.yoc.support.db.models.ChatMessageDao;
import me.belrora.yoc.support.db.models.DaoSession;

import org.jetbrains.annotations.NotNull;

public final class ChatStore {
    private final Lazy conversationStore$delegate;
    @NotNull
    private final Account account;
    @NotNull
    private final DaoSession daoSession;

    @NotNull
    public final ChatConversationStore getConversationStore() {
        // The first call runs the factory given in the constructor; Kotlin's default lazy mode
        // runs it at most once, even across threads, and later calls return the same instance.
        Lazy delegate = this.conversationStore$delegate;
        return (ChatConversationStore) delegate.getValue();
    }

    @NotNull
    public final Account getAccount() {
        return this.account;
    }

    @NotNull
    public final DaoSession getDaoSession() {
        return this.daoSession;
    }

    // Marks every message still in the sending state as failed
    public final void setSendingMessageToFailed(@NotNull DaoSession daoSession) {
        Intrinsics.checkParameterIsNotNull(daoSession, "daoSession");
        // When nothing is in the sending state the list is empty and the write below has nothing
        // to store.
        List<ChatMessage> messages = ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.state.eq(ChatMessageService.STATE_SENDING), new WhereCondition[0]).list();
        for (ChatMessage message : messages) {
            message.setState(ChatMessageService.STATE_FAILED);
        }
        // States were changed only on the loaded objects, so this write through insertList is what
        // records them in the database.
        ChatMessage.insertList(daoSession, messages);
    }

    public ChatStore(@NotNull Account account, @NotNull DaoSession daoSession) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(daoSession, "daoSession");
        this.account = account;
        this.daoSession = daoSession;
        this.conversationStore$delegate = LazyKt.lazy((Function0) (new Function0() {
            @NotNull
            public final ChatConversationStore invoke() {
                // The account and session are read when the store is first requested, and both are
                // final, so they match the values given to this constructor.
                return new ChatConversationStore(ChatStore.this.getAccount(), ChatStore.this.getDaoSession());
            }
        }));
    }
}
