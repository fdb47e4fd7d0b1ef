package com.seldatra.mmn.account;

import java.util.List;
import java.util.Locale;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.support.util.StringUtils;

/**
 * The account's sources and names as chat and the settings screens need them.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * The source the account logged in with (its address is the chat identity); the first e-mail
     * source when the login source is not on the device. Null for an account without e-mail
     * sources.
     */
    public static Source getSource(Account account) {
        return sourceOrFirstEmail(account, account.getLoginSrcId());
    }

    /**
     * The account's main message source; the first e-mail source when it is not on the device.
     */
    public static Source getPrimarySource(Account account) {
        return sourceOrFirstEmail(account, account.getMainMsgSrcId());
    }

    /**
     * The source new messages are sent from when nothing else decides: the main message source.
     */
    public static Source getDefaultSource(Account account) {
        return getPrimarySource(account);
    }

    /**
     * The company as the profile names it; without one, the company domain's first label
     * capitalised (example.com gives "Example"). Null when neither is known.
     */
    public static String getCompanyName(Account account) {
        Account.Profile profile = account.getProfile();
        if (profile != null && StringUtils.isNotBlank(profile.getCompany())) {
            return profile.getCompany();
        }
        String domain = account.getComDomain();
        if (StringUtils.isBlank(domain)) {
            return null;
        }
        String label = domain.trim().split("\\.")[0];
        return label.isEmpty() ? null : label.substring(0, 1).toUpperCase(Locale.ROOT) + label.substring(1);
    }

    /**
     * The name the settings tab shows for the account's company.
     */
    public static String getDisplayName(Account account) {
        return getCompanyName(account);
    }

    private static Source sourceOrFirstEmail(Account account, String sourceId) {
        Source source = sourceId == null ? null : account.getSourceById(sourceId);
        if (source != null) {
            return source;
        }
        List<Source> emailSources = account.getEmailSources();
        return emailSources.isEmpty() ? null : emailSources.get(0);
    }
}
