/*
 * Reads a stale flag, a sync time and the signature promotion variants from an optional Result.
 * The variants come back as the raw string, unparsed, or as null, and stale is false when result
 * is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.response.SyncSignaturePromotionSettingsResponse;

@SuppressWarnings("unused")
public class SyncSignaturePromotionSettingsResponseImpl extends ServerSdkResponseImpl implements SyncSignaturePromotionSettingsResponse {

    public Result result;

    @Override
    public boolean isStale() {
        return result == null ? false : result.stale;
    }

    @Override
    public Date getSynced() {
        return result == null ? null : result.synced;
    }

    @Override
    public String getVariantsJsonString() {
        return result == null ? null : result.variants;
    }

    public static class Result {
        public boolean stale;
        public Date synced;
        public String variants;
    }
}
