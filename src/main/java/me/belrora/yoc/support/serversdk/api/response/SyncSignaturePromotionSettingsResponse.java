/*
 * Response that adds a stale flag, a synced Date and all the variants as one JSON string.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

public interface SyncSignaturePromotionSettingsResponse extends ServerSdkResponse {

    boolean isStale();

    Date getSynced();

    String getVariantsJsonString();
}
