/*
 * Returns two separate update times from an optional Result, one for the profile and one for the
 * whole account. Both are null when it is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.response.UpdateAccountProfileResponse;

@SuppressWarnings("unused")
public class UpdateAccountProfileResponseImpl extends ServerSdkResponseImpl implements UpdateAccountProfileResponse {

    public Result result;

    @Override
    public Date getProfileUpdated() {
        return result == null ? null : result.profileUpdated;
    }

    @Override
    public Date getAccountUpdated() {
        return result == null ? null : result.accountUpdated;
    }

    public static class Result {
        public Date profileUpdated;
        public Date accountUpdated;
    }
}
