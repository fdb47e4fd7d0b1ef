/*
 * Returns the id of a newly created conversation from an optional Result, or null when the result
 * is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.CreateConversationResponse;

@SuppressWarnings("unused")
public class CreateConversationResponseImpl extends ServerSdkResponseImpl implements CreateConversationResponse {
    public Result result;

    @Override
    public String getConversationId() {
        return result == null ? null : result.conversationId;
    }


    public static class Result {
        public String conversationId;
    }
}
