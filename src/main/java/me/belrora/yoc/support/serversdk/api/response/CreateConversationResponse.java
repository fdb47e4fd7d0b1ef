/*
 * Response that adds one conversation id string to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface CreateConversationResponse extends ServerSdkResponse {

    String getConversationId();
}
