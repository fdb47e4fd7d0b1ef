/*
 * Response that adds an auth-failed flag and an access token string.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface GetSourceAccessTokenResponse extends ServerSdkResponse {

    boolean isAuthFailed();

    String getAccessToken();
}
