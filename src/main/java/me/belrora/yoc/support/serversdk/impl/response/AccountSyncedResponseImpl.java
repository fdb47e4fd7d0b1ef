/*
 * Exposes the sync time and the synced account info from an optional Result, and both getters
 * return null when result is absent. The account is stored as AccountSyncedInfoImpl and handed out
 * as the AccountSyncedInfo interface.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.entity.AccountSyncedInfo;
import me.belrora.yoc.support.serversdk.api.response.AccountSyncedResponse;
import me.belrora.yoc.support.serversdk.impl.entity.AccountSyncedInfoImpl;

@SuppressWarnings("unused")
public class AccountSyncedResponseImpl extends ServerSdkResponseImpl implements AccountSyncedResponse {

    public Result result;

    @Override
    public Date getSynced() {
        return result == null ? null : result.synced;
    }

    @Override
    public AccountSyncedInfo getAccountSyncedInfo() {
        return result == null ? null : result.account;
    }

    public static class Result {
        public Date synced;
        public AccountSyncedInfoImpl account;
    }
}
