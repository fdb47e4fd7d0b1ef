package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.QuitConversationResponse;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class QuitConversationResponseImpl extends ServerSdkResponseImpl implements QuitConversationResponse {
    public Result result;

    /**
     * Null when there is no result; otherwise the id of the conversation that was left.
     */
    @Nullable
    @Override
    public String getConversationId() {
        return result == null ? null : result.conversationId;
    }

    public static class Result {
        public String conversationId;
    }
}
