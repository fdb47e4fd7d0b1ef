package com.seldatra.mmn.message.model.store;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.support.db.models.ChatMessage;
import me.belrora.yoc.support.db.models.ChatMessageDao;
import me.belrora.yoc.support.db.models.DaoSession;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u0002\n\0\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u000e\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0004\u001a\u00020\u0005R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u0017\u0010\t\u001a\u00020\n8F\u00a2\u0006\f\n\u0004\b\r\u0010\u000e\u001a\u0004\b\u000b\u0010\fR\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\u000f\u0010\u0010\u00a8\u0006\u0013", d2 = {"Lcom/seldatra/mmn/message/model/store/ChatStore;", "", "account", "Lme/belrora/yoc/account/model/Account;", "daoSession", "Lme/belrora/yoc/support/db/models/DaoSession;", "(Lme/belrora/yoc/account/model/Account;Lme/belrora/yoc/support/db/models/DaoSession;)V", "getAccount", "()Lme/belrora/yoc/account/model/Account;", "conversationStore", "Lcom/seldatra/mmn/message/model/store/ChatConversationStore;", "getConversationStore", "()Lcom/seldatra/mmn/message/model/store/ChatConversationStore;", "conversationStore$delegate", "Lkotlin/Lazy;", "getDaoSession", "()Lme/belrora/yoc/support/db/models/DaoSession;", "setSendingMessageToFailed", "", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatStore {
    private final Lazy conversationStore$delegate;
    @NotNull
    private final Account account;
    @NotNull
    private final DaoSession daoSession;

    @NotNull
    public final ChatConversationStore getConversationStore() {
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
        List<ChatMessage> messages = ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.state.a(Integer.valueOf(1)), new WhereCondition[0]).f();
        for (ChatMessage message : messages) {
            message.setTag(Integer.valueOf(2));
        }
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
                return new ChatConversationStore(ChatStore.this.getAccount(), ChatStore.this.getDaoSession());
            }
        }));
    }
}
