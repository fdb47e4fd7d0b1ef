/*
 * Response that adds one OAuth URL string to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface GetOAuthUrlResponse extends ServerSdkResponse {

    String getOAuthUrl();
}
