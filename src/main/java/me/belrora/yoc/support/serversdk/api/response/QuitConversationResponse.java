/*
 * Response that adds a conversation id marked Nullable, so callers must check it for null before
 * use.
 */
package me.belrora.yoc.support.serversdk.api.response;

import org.jetbrains.annotations.Nullable;

public interface QuitConversationResponse extends ServerSdkResponse {

    @Nullable
    String getConversationId();
}
