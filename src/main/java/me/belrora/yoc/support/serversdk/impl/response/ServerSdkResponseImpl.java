/*
 * Base for the response classes here: it holds the status code and treats only 0 as success.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.ServerSdkResponse;

public class ServerSdkResponseImpl implements ServerSdkResponse {


    /**
     * Starts at 1, so a response whose code is never set counts as failed. getFailReason returns
     * the raw code, which is 0 on success.
     */
    public int code = 1;

    @Override
    public boolean isSuccessful() {
        return code == 0;
    }

    @Override
    public int getFailReason() {
        return code;
    }

}
