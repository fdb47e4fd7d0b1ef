package com.seldatra.mmn.message.model.store;

import d.b.l;

import de.greenrobot.dao.query.WhereCondition;

import java.util.Map;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.support.db.models.ChatDraft;
import me.belrora.yoc.support.db.models.ChatDraftDao;
import me.belrora.yoc.support.db.models.DaoSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010%\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\b\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010\u000b\u001a\u00020\fJ\u0010\u0010\r\u001a\u0004\u0018\u00010\n2\u0006\u0010\u000e\u001a\u00020\tJ\u000e\u0010\u000f\u001a\u00020\n2\u0006\u0010\u000e\u001a\u00020\tJ\u0006\u0010\u0010\u001a\u00020\fJ\u000e\u0010\u0011\u001a\u00020\f2\u0006\u0010\u0012\u001a\u00020\nJ\u000e\u0010\u0013\u001a\u00020\f2\u0006\u0010\u0012\u001a\u00020\nR\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u001a\u0010\u0007\u001a\u000e\u0012\u0004\u0012\u00020\t\u0012\u0004\u0012\u00020\n0\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0014", d2 = {"Lcom/seldatra/mmn/message/model/store/ChatDraftStore;", "", "daoSession", "Lme/belrora/yoc/support/db/models/DaoSession;", "(Lme/belrora/yoc/support/db/models/DaoSession;)V", "getDaoSession", "()Lme/belrora/yoc/support/db/models/DaoSession;", "drafts", "", "", "Lme/belrora/yoc/support/db/models/ChatDraft;", "clearDrafts", "", "findDraft", "conversationId", "findDraftAndCreateIfNotExist", "loadDrafts", "removeDraft", "draft", "saveDraft", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatDraftStore {
    private final Map<String, ChatDraft> drafts;
    @NotNull
    private final DaoSession daoSession;

    @NotNull
    public final DaoSession getDaoSession() {
        return this.daoSession;
    }

    public final void loadDrafts() {
        for (ChatDraft it : ChatDraft.queryAll(this.daoSession).f()) {
            String conversationId = it.getConversationId();
            Intrinsics.checkExpressionValueIsNotNull(conversationId, "it.conversationId");
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            this.drafts.put(conversationId, it);
        }

    }

    public final void clearDrafts() {
        this.drafts.clear();
    }

    @Nullable
    public final ChatDraft findDraft(@NotNull String conversationId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
        return (ChatDraft) l.g(ChatDraft.queryAll(this.daoSession).where(ChatDraftDao.Properties.conversationId.a((Object) conversationId), new WhereCondition[0]).f());
    }

    @NotNull
    public final ChatDraft findDraftAndCreateIfNotExist(@NotNull String conversationId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
        ChatDraft draft = this.findDraft(conversationId);
        if (draft == null) {
            draft = new ChatDraft();
            draft.setConversationId(conversationId);
            draft.setText("");
        }

        return draft;
    }

    public final void saveDraft(@NotNull ChatDraft draft) {
        Intrinsics.checkParameterIsNotNull(draft, "draft");
        ChatDraft.save(this.daoSession, draft);
    }

    public final void removeDraft(@NotNull ChatDraft draft) {
        Intrinsics.checkParameterIsNotNull(draft, "draft");
        ChatDraft.remove(this.daoSession, draft);
    }

    public ChatDraftStore(@NotNull DaoSession daoSession) {
        Intrinsics.checkParameterIsNotNull(daoSession, "daoSession");
        this.daoSession = daoSession;
        this.drafts = d.b.ag.c();
        this.loadDrafts();
    }
}
