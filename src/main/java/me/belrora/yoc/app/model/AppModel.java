package me.belrora.yoc.app.model;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.DaoSession;

/**
 * {@link Services} as the screens reach it, plus the signed-in account and its database session.
 */
public final class AppModel extends Services {
    private static final AppModel instance = new AppModel();

    public static AppModel getInstance() {
        return instance;
    }

    public static AppModel get() {
        return instance;
    }

    public Account account() {
        return AccountService.getInstance().getAccount();
    }

    public DaoSession daoSession() {
        return DatabaseManager.INSTANCE.getDaoSession();
    }
}
