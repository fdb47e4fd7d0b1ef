/*
 * Response carrying synced account info and the Date it was synced, plus the inherited success
 * flag and fail reason.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.entity.AccountSyncedInfo;

public interface AccountSyncedResponse extends ServerSdkResponse {

    AccountSyncedInfo getAccountSyncedInfo();

    Date getSynced();
}
