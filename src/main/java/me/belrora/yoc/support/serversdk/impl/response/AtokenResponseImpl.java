/*
 * Wraps one access token from an optional Result. A missing result gives an empty string, but a
 * result that is present with no token gives null.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.AtokenResponse;

@SuppressWarnings("unused")
public class AtokenResponseImpl extends ServerSdkResponseImpl implements AtokenResponse {

    public Result result;

    @Override
    public String getAtoken() {
        return result == null ? "" : result.atoken;
    }


    public static class Result {
        public String atoken;
    }
}
