/*
 * Response that adds a single atoken string to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface AtokenResponse extends ServerSdkResponse {

    String getAtoken();
}
