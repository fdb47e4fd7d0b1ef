package me.belrora.yoc.support.preferences;

import me.belrora.yoc.app.model.AppContextual;
import me.belrora.yoc.app.model.Application;

/**
 * preferences management for global and accounts
 *
 */

public class PreferencesManager extends AppContextual {
    /**
     * App preferences last as long as the manager; account preferences are cached for one account
     * at a time.
     */
    private final AppPreferences appPreferences;

    private AccountPreferences accountPreferences;

    private String accountId;

    public PreferencesManager(Application application) {
        super(application);
        appPreferences = new AppPreferences(application);
    }


    /**
     * get the global preferences
     */
    public AppPreferences getAppPreferences() {
        return appPreferences;
    }


    /**
     * get preferences of an account
     */
    public AccountPreferences getAccountPreferences(String accountId) {
        /**
         * change the account need to reset accountPrefs
         */
        if (!accountId.equals(this.accountId) || accountPreferences == null) {
            // Reached on first use or when the account changes; accountId must be non-null for the
            // check above.
            accountPreferences = new AccountPreferences(getContext(), accountId);
            this.accountId = accountId;
        }
        return accountPreferences;
    }

}
