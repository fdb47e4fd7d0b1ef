/*
 * Returns the authorization URL from an optional Result. It is marked Nullable because it is null
 * whenever the result or its authUrl is missing.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.GetOAuthUrlResponse;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class GetOAuthUrlResponseImpl extends ServerSdkResponseImpl implements GetOAuthUrlResponse {

    public Result result;

    @Nullable
    @Override
    public String getOAuthUrl() {
        return result == null ? null : result.authUrl;
    }

    public static class Result {
        public String authUrl;
    }
}
