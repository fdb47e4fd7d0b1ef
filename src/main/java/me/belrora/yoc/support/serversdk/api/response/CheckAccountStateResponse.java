/*
 * Response that adds only a stale flag to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface CheckAccountStateResponse extends ServerSdkResponse {

    boolean isStale();
}
