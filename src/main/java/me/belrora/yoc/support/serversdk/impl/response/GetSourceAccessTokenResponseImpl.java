/*
 * Returns a source access token from an optional Result and flags one specific failure code.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.GetSourceAccessTokenResponse;

@SuppressWarnings("unused")
public class GetSourceAccessTokenResponseImpl extends ServerSdkResponseImpl implements GetSourceAccessTokenResponse {

    public Result result;

    @Override
    public String getAccessToken() {
        return result == null ? null : result.atoken;
    }

    @Override
    public boolean isAuthFailed() {
        // True only for code 21010. Other nonzero codes still fail isSuccessful but give false
        // here.
        return code == 21010;
    }

    public static class Result {
        public String atoken;
    }
}
