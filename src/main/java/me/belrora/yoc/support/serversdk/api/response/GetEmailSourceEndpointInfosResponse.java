/*
 * Response listing Source.EndpointInfo items; the wildcard lets an implementation return a list of
 * any EndpointInfo subtype.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.Source;

public interface GetEmailSourceEndpointInfosResponse extends ServerSdkResponse {

    List<? extends Source.EndpointInfo> getSourceEndpointInfos();
}
