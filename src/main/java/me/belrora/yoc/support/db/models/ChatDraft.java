/*
 * Holds one conversation's draft text and saves, deletes or queries drafts directly through the
 * session's ChatDraftDao.
 */
package me.belrora.yoc.support.db.models;

public class ChatDraft {

    private String conversationId;
    private String text;

    public ChatDraft() {
    }

    public ChatDraft(String conversationId) {
        this.conversationId = conversationId;
    }

    public ChatDraft(String conversationId, String text) {
        this.conversationId = conversationId;
        this.text = text;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Uses insertOrReplace, so saving a draft whose key already has a row overwrites that row
     * instead of failing.
     */
    public static void save(DaoSession daoSession, ChatDraft draft) {
        daoSession.getChatDraftDao().insertOrReplace(draft);
    }

    public static void remove(DaoSession daoSession, ChatDraft draft) {
        daoSession.getChatDraftDao().delete(draft);
    }

    /**
     * Returns an unfiltered builder over all drafts; callers add their own conditions.
     */
    public static de.greenrobot.dao.query.QueryBuilder<ChatDraft> queryAll(DaoSession daoSession) {
        return daoSession.getChatDraftDao().queryBuilder();
    }
}
