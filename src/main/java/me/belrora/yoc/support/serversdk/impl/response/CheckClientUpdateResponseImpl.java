/*
 * Turns the raw update fields of an optional Result into a ClientUpdateInfo for callers.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.entity.ClientUpdateInfo;
import me.belrora.yoc.support.serversdk.api.response.CheckClientUpdateResponse;
import me.belrora.yoc.support.serversdk.impl.entity.ClientUpdateInfoImpl;

@SuppressWarnings("unused")
public class CheckClientUpdateResponseImpl extends ServerSdkResponseImpl implements CheckClientUpdateResponse {

    public Result result;

    @Override
    public ClientUpdateInfo getClientUpdateInfo() {
        // Builds a new ClientUpdateInfoImpl on each call, passing version, text, link and md5 in
        // that order, and returns null when result is absent.
        return result == null ? null : new ClientUpdateInfoImpl(result.version, result.text, result.link, result.md5);
    }

    public static class Result {
        public String version;
        public String text;
        public String link;
        public String md5;
    }
}
