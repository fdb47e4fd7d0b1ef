/*
 * Response that adds one ClientUpdateInfo entity to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

import me.belrora.yoc.support.serversdk.api.entity.ClientUpdateInfo;

public interface CheckClientUpdateResponse extends ServerSdkResponse {

    ClientUpdateInfo getClientUpdateInfo();
}
