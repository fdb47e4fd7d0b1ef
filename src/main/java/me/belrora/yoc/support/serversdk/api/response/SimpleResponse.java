/*
 * Marker response that adds nothing beyond the inherited success flag and fail reason.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface SimpleResponse extends ServerSdkResponse {
}
