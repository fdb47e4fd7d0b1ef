/*
 * Reports whether the account state is stale. With no result the answer is false, the same as an
 * explicit non-stale result.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.CheckAccountStateResponse;

@SuppressWarnings("unused")
public class CheckAccountStateResponseImpl extends ServerSdkResponseImpl implements CheckAccountStateResponse {

    public Result result;

    @Override
    public boolean isStale() {
        return result == null ? false : result.stale;
    }


    public static class Result {
        public boolean stale;
    }
}
