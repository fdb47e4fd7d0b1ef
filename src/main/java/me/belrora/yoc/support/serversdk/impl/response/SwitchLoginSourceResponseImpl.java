/*
 * Returns the id of the new login source and the account's update time from an optional Result.
 * Both getters return null when it is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.response.SwitchLoginSourceResponse;

@SuppressWarnings("unused")
public class SwitchLoginSourceResponseImpl extends ServerSdkResponseImpl implements SwitchLoginSourceResponse {

    public Result result;

    @Override
    public String getLoginSourceId() {
        return result == null ? null : result.loginSrcId;
    }

    @Override
    public Date getAccountUpdated() {
        return result == null ? null : result.accountUpdated;
    }


    public static class Result {
        public String loginSrcId;
        public Date accountUpdated;
    }
}
