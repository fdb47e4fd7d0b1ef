/*
 * Reports what removing a source changed: whether it was the login source, the company domain and
 * the account's update time. With no result, isLoginSource is false and the other two getters
 * return null.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.response.RemoveSourceResponse;

@SuppressWarnings("unused")
public class RemoveSourceResponseImpl extends ServerSdkResponseImpl implements RemoveSourceResponse {

    public Result result;

    @Override
    public boolean isLoginSource() {
        return result == null ? false : result.isLoginSrc;
    }

    @Override
    public String getCompanyDomain() {
        return result == null ? null : result.comDomain;
    }

    @Override
    public Date getAccountUpdated() {
        return result == null ? null : result.accountUpdated;
    }

    public static class Result {
        public boolean isLoginSrc;
        public String comDomain;
        public Date accountUpdated;
    }
}
