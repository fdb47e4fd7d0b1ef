/*
 * Response that adds flags for a down source server and a public email, plus a Source.Endpoint and
 * an Account.
 */
package me.belrora.yoc.support.serversdk.api.response;

import me.belrora.yoc.support.serversdk.api.entity.Account;
import me.belrora.yoc.support.serversdk.api.entity.Source;

public interface LoginWithSourceResponse extends ServerSdkResponse {

    boolean isSourceServerDown();

    boolean isPublicEmail();

    Source.Endpoint getSourceEndpoint();

    Account getAccount();
}
