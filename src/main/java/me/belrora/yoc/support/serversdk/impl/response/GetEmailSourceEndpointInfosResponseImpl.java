/*
 * Returns the list of endpoint entries for email sources from an optional Result.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.List;

import me.belrora.yoc.support.serversdk.api.entity.Source;
import me.belrora.yoc.support.serversdk.api.response.GetEmailSourceEndpointInfosResponse;
import me.belrora.yoc.support.serversdk.impl.entity.SourceImpl;

@SuppressWarnings("unused")
public class GetEmailSourceEndpointInfosResponseImpl extends ServerSdkResponseImpl implements GetEmailSourceEndpointInfosResponse {

    public Result result;

    @Override
    public List<? extends Source.EndpointInfo> getSourceEndpointInfos() {
        // Hands back the stored list itself, or null. The wildcard type lets a list of
        // EndpointInfoImpl be returned as EndpointInfo entries without copying.
        return result == null ? null : result.sourceEndpoints;
    }

    public static class Result {
        public List<SourceImpl.EndpointInfoImpl> sourceEndpoints;
    }
}
