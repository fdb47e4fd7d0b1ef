/*
 * Reads a promotion's enabled flag, variant id and settings from an optional Result, and replaces
 * missing values with fixed defaults: false, an empty string and "{}".
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.CheckPromotionStateResponse;
import me.belrora.yoc.support.util.StringUtils;

@SuppressWarnings("unused")
public class CheckPromotionStateResponseImpl extends ServerSdkResponseImpl implements CheckPromotionStateResponse {

    public Result result;

    @Override
    public boolean isEnabled() {
        return result == null ? false : result.enabled;
    }

    @Override
    public String getVariantId() {
        return (result == null || result.variantId == null) ? "" : result.variantId;
    }

    @Override
    public String getSettingsJsonString() {
        // Settings that are null or blank by StringUtils.isBlank become "{}", so callers always
        // get text that parses as an empty JSON object.
        return (result == null || StringUtils.isBlank(result.settings)) ? "{}" : result.settings;
    }

    public static class Result {
        public boolean enabled;
        public String variantId;
        public String settings;
    }
}
