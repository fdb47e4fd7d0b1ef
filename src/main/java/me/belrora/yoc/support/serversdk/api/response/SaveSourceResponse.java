/*
 * Response that adds source-server-down and public-email flags, a Source, a file Source, a
 * Source.Endpoint, a company domain and an account updated Date.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.entity.Source;

public interface SaveSourceResponse extends ServerSdkResponse {

    boolean isSourceServerDown();

    boolean isPublicEmail();

    Source getSource();

    String getCompanyDomain();

    Date getAccountUpdated();

    Source getFileSource();

    Source.Endpoint getSourceEndpoint();
}
