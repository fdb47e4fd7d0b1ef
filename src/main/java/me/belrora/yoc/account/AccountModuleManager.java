/*
 * Exposes the current account from the AccountService singleton, answers lookups over stored
 * messages and sources, and handles two events. isEventBusEnabled returns true, and the two
 * onEvent overloads handle source-validity changes and token-refresh requests. Token refreshes are
 * throttled through the lastRefreshTime field.
 */
package me.belrora.yoc.account;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleManager;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.db.models.MessageDao;

public class AccountModuleManager extends ModuleManager {
    /**
     * Starts at construction time, so a RefreshTokenEvent that arrives within 3 seconds of
     * construction is also ignored.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    public AccountModuleManager(Application application) {
        super(application);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    public Account getAccount() {
        return AccountService.getInstance().getAccount();
    }

    /**
     * Collects the source id of each message the message module's search returns, in that order.
     * Messages without a source id are skipped, and repeated ids are kept, so one source can
     * appear several times.
     */
    public List<String> searchSourceIds(String keyword) {
        List<String> result = new ArrayList<>();

        for (Message message : ModuleRegistry.getMessageModule().searchMessages(keyword)) {
            if (message.getSourceId() != null) {
                result.add(message.getSourceId());
            }
        }

        return result;
    }

    /**
     * The uids of the source's newest inbox messages (at most 10, newest first), which the backend
     * takes as the point its push notifications for the source start after.
     */
    public List<String> getPushTokens(String sourceId) {
        List<String> uids = new ArrayList<>();
        // With no open DAO session the result is an empty list rather than an error.
        DaoSession session = DatabaseManager.INSTANCE.getDaoSession();
        if (session == null) {
            return uids;
        }
        // Keeps the source's messages that have tag 1 and a uid. For example, 15 such messages
        // give the 10 with the latest sentDate.
        List<Message> messages = session.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.sourceId.eq(sourceId), MessageDao.Properties.tag.eq(1), MessageDao.Properties.uid.isNotNull())
                .orderDesc(MessageDao.Properties.sentDate)
                .limit(10)
                .list();
        for (Message message : messages) {
            uids.add(message.getUid());
        }
        return uids;
    }

    public String getSourceIdByEmail(String emailAddress) {
        return AccountService.getInstance().getSourceIdByEmail(emailAddress);
    }


    /**
     * Copies the event's validity flag onto the source object the event carries.
     */
    public void onEvent(Events.MessageSourceValidStateChangedEvent event) {
        event.getSource().setValid(event.isValid());
    }

    public void onEvent(Events.RefreshTokenEvent event) {
        // throttle token refreshes to at most one every 3 seconds
        if (System.currentTimeMillis() - lastRefreshTime > 3000) {
            lastRefreshTime = System.currentTimeMillis();
            AccountService.getInstance().refreshAccessToken(event.getEmail());
        }

    }
}
