package me.belrora.yoc.app.model;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.preferences.AppPreferences;

/**
 * The app-wide state a screen reads: app preferences, the signed-in account and its database
 * session.
 */
public final class AppModel {
    private static final AppModel instance = new AppModel();

    public static AppModel getInstance() {
        return instance;
    }

    public AppPreferences getPreferences() {
        return Services.getPreferencesManager().getAppPreferences();
    }

    public Account account() {
        return AccountService.getInstance().getAccount();
    }

    public DaoSession daoSession() {
        return DatabaseManager.getDaoSession();
    }
}
