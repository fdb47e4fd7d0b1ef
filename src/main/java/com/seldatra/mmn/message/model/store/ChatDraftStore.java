/*
 * Stores per-conversation draft text through a greenDAO DaoSession. The constructor loads every
 * stored draft into an in-memory map keyed by conversation id. Lookups, saves and removals go
 * straight to the database and never read or update that map. A caller gets a draft with
 * findDraftAndCreateIfNotExist, edits it, and then persists it with saveDraft or deletes it with
 * removeDraft.
 */
package com.seldatra.mmn.message.model.store;

import de.greenrobot.dao.query.WhereCondition;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.support.db.models.ChatDraft;
import me.belrora.yoc.support.db.models.ChatDraftDao;
import me.belrora.yoc.support.db.models.DaoSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatDraftStore {
    private final Map<String, ChatDraft> drafts;
    @NotNull
    private final DaoSession daoSession;

    @NotNull
    public final DaoSession getDaoSession() {
        return this.daoSession;
    }

    public final void loadDrafts() {
        // When two rows share a conversation id, the later row in the query result replaces the
        // earlier one in the map.
        for (ChatDraft it : ChatDraft.queryAll(this.daoSession).list()) {
            String conversationId = it.getConversationId();
            Intrinsics.checkExpressionValueIsNotNull(conversationId, "it.conversationId");
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            this.drafts.put(conversationId, it);
        }

    }

    public final void clearDrafts() {
        // Only the in-memory map is emptied; database rows stay.
        this.drafts.clear();
    }

    @Nullable
    public final ChatDraft findDraft(@NotNull String conversationId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
        // Queries the database on each call and returns the first matching row, or null when there
        // is none.
        return (ChatDraft) CollectionsKt.firstOrNull(ChatDraft.queryAll(this.daoSession).where(ChatDraftDao.Properties.conversationId.eq((Object) conversationId), new WhereCondition[0]).list());
    }

    @NotNull
    public final ChatDraft findDraftAndCreateIfNotExist(@NotNull String conversationId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
        ChatDraft draft = this.findDraft(conversationId);
        if (draft == null) {
            // A new draft is only built in memory with empty text; it is not stored until
            // saveDraft is called with it.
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
        // The map must exist before loadDrafts runs, because loadDrafts writes into it; the linked
        // map keeps rows in query order.
        this.drafts = new LinkedHashMap<>();
        this.loadDrafts();
    }
}
